/*
 * Finds the device position, fetches its forecast and turns it into hourly items and day-part
 * groups, saving the position for later runs. doInBackground first shows the cached forecast for
 * the position in last_gps.txt as a partial load, returns early if neither GPS nor network
 * location is enabled, then waits until a LocationTracker callback stores a fix and goes offline.
 * It then requests the latest timestamp, whose callback fetches the forecast for the fix. The full
 * load looks up a place name, builds the city JSON, writes last_gps and last_xy, and sets done;
 * the thread polls until done, failed or forecastUnavailable is set.
 */
package app.city;

import app.repository.ForecastRepository;
import app.repository.MapImageRepository;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Scanner;

import kotlin.Unit;

import org.json.JSONObject;

import app.model.WeatherSnapshot;
import app.model2.ModelDb;
import app.weather.UnitConverter;

public class WeatherLoadTask extends AsyncTask {
    private final long startTime = System.currentTimeMillis();
    /**
     * Set by a failed timestamp request, by any fetch error except FORECAST_NOT_AVAILABLE, or when
     * the place-name lookup throws.
     */
    private volatile boolean failed = false;
    /**
     * Set only when the LocationManager is missing or both providers are off; the run then returns
     * before any location or forecast request.
     */
    private volatile boolean disabledGpsNetwork = false;
    private volatile boolean forecastUnavailable = false;
    /**
     * Written by the location callback and used for the snapshot and the place name, while the
     * request and the saved values read locationClient's copy, which the callback sets to the same
     * fix.
     */
    private volatile double latitude;
    private volatile double longitude;
    private volatile boolean done = false;
    /**
     * Gates loadHourlyForecast on a full load; GpsLoadTask turns it off.
     */
    private volatile boolean autoSave = true;
    private volatile boolean downloadMeteogram = false;
    private Application application;
    private String cityName;
    /**
     * Built only on a full load, so getCityJson returns null until then.
     */
    private String cityJson;
    private LocationTracker locationClient;
    private List hourGroups;
    private List rawForecasts;
    private ForecastRepository forecastClient = null;
    private WeatherSnapshot weatherData;

    private Unit onForecastError(ForecastRepository.ForecastError e) {
        // An unavailable forecast is kept apart from other errors, so isForecastUnavailable and
        // isFailed report the two cases separately.
        if (e == ForecastRepository.ForecastError.FORECAST_NOT_AVAILABLE) {
            forecastUnavailable = true;
        } else {
            failed = true;
        }
        return null;
    }

    private Unit onDataReady(ModelDb db) {
        processForecast(db, true);
        return null;
    }

    private Unit onForecastFailed(ForecastRepository.ForecastError e) {
        failed = true;
        return null;
    }

    private Unit onTimestamp(Long timestamp) {
        fetchForecast(timestamp);
        return null;
    }

    /**
     * Cached data goes through processForecast as a partial load, so the place name and the saved
     * files are left alone, and publishProgress(1) reports it to the UI thread.
     */
    private Unit onProgressData(ModelDb db) {
        processForecast(db, false);
        publishProgress(new Integer[]{1});
        return null;
    }

    /**
     * Errors from the cached lookup are dropped; a missing cache only means nothing is shown
     * early.
     */
    private static Unit ignoreError(ForecastRepository.ForecastError e) {
        return null;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public void setDownloadMeteogram(boolean downloadMeteogram) {
        this.downloadMeteogram = downloadMeteogram;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return locateAndLoad();
    }

    /**
     * Writes "lat,lon,name" with both coordinates rounded by round2, the comma format that
     * GpsLoadTask and locateAndLoad split, then the grid point to last_xy.txt. weatherData must
     * already be set; the first failure is printed and the writes after it are skipped.
     */
    private void saveLastGps(double latitude, double longitude) {
        try {
            // save latitude && longitude
            String gps = UnitConverter.round2(latitude) + "," + UnitConverter.round2(longitude) + "," + cityName;

            File dir = new File(application.getFilesDir() + "/last_gps");
            if (!dir.exists()) {
                dir.mkdir();
            }

            File file = new File(application.getFilesDir().getPath() + "/last_gps/last_gps.txt");
            PrintWriter out = new PrintWriter(file);
            out.println(gps);
            out.close();

            // The grid point "x,y" of this position, which ChartsActivity reads.
            File xyDir = new File(application.getFilesDir() + "/last_xy");
            // mkdir on an existing directory only returns false, so no existence check is needed
            // here.
            xyDir.mkdir();
            PrintWriter xyOut = new PrintWriter(xyDir + "/last_xy.txt");
            xyOut.println(weatherData.pointX + "," + weatherData.pointY);
            xyOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String locateAndLoad(String... params) {
        // show the cached forecast for the last known position first
        File file = new File(application.getFilesDir() + "/last_gps/last_gps.txt");
        // If no position has been saved yet, the Scanner throws, the error is printed and the run
        // goes on to locate the device.
        try (Scanner scanner = new Scanner(file)) {
            String[] coordinates = scanner.useDelimiter("\\Z").next().trim().split(",");
            // Gives getCityName the saved name until the full load replaces it.
            cityName = coordinates[2];

            forecastClient.loadCachedForecast(new ForecastRepository.ModelDbPoint(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])), WeatherLoadTask::ignoreError, this::onProgressData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // test if GPS/network tracking is enabled
        LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // The non-short-circuit | queries both providers; either one being enabled is enough.
        boolean locationEnabled = manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) | manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (!locationEnabled) {
            disabledGpsNetwork = true;
            return null;
        }

        // get latitude && longitude from location updates
        locationClient = new LocationTracker(application, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location lastLocation = locationResult.getLastLocation();
                if (lastLocation != null) {
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();

                    locationClient.setLatitude(lastLocation.getLatitude());
                    locationClient.setLongitude(lastLocation.getLongitude());
                } else {
                    return;
                }

                // stop tracking location
                locationClient.setOffline(true);
                locationClient.stopUpdates();
            }
        });

        // Cancelling the task also ends this wait, and the run still continues to the timestamp
        // request.
        while (!locationClient.isOffline() && !isCancelled()) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Requested only after the fix is in, since fetchForecast reads the tracker's coordinates.
        fetchLatestTimestamp();

        while (!done && !failed && !forecastUnavailable) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public Application getApplication() {
        return application;
    }

    public String getCityName() {
        return cityName;
    }

    @Override
    protected void onPreExecute() {
        done = false;
        forecastClient = new ForecastRepository(application);
    }

    public long getStartTime() {
        return startTime;
    }

    public List getHourGroups() {
        return hourGroups;
    }

    public List getRawForecasts() {
        return rawForecasts;
    }

    public String getCityJson() {
        return cityJson;
    }

    public WeatherSnapshot getWeatherData() {
        return weatherData;
    }

    public boolean isForecastUnavailable() {
        return forecastUnavailable;
    }

    public boolean isLocationDisabled() {
        return disabledGpsNetwork;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Uses the tracker's coordinates rather than the task fields; the location callback sets both
     * to the same fix.
     */
    private void fetchForecast(Long timestamp) {
        forecastClient.fetchForecast(timestamp, new ForecastRepository.ModelDbPoint(locationClient.getLatitude(), locationClient.getLongitude()), this::onForecastError, this::onDataReady);
    }

    private void processForecast(ModelDb db, boolean fullLoad) {
        if (fullLoad) {
            try {
                // If the lookup throws, failed is set but processing goes on: cityName keeps the
                // saved name and done is set at the end, so both flags can be true.
                cityName = new PlaceName(latitude + "", longitude + "").getName();
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        weatherData = new WeatherSnapshot(db, latitude, longitude);
        HourlyForecast hourlyForecast = new HourlyForecast(application, weatherData, startTime);
        rawForecasts = hourlyForecast.getItems();
        hourGroups = new HourGrouper(rawForecasts).getGroups();
        if (fullLoad) {
            try {
                // Both name keys get the same looked-up name, and the coordinates are stored as
                // round2 strings, matching the getString reads in CityWeatherTask.parseCityJson.
                cityJson = new JSONObject().put("city_name", cityName).put("pure_city_name", cityName).put("latitude", String.valueOf(UnitConverter.round2(locationClient.getLatitude()))).put("longitude", String.valueOf(UnitConverter.round2(locationClient.getLongitude()))).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fullLoad) {
            // Runs after the snapshot is built because saveLastGps writes its pointX and pointY.
            saveLastGps(locationClient.getLatitude(), locationClient.getLongitude());
        }
        if (fullLoad && downloadMeteogram) {
            weatherData.scheduleUpdate(application);
        }
        if (fullLoad && autoSave) {
            weatherData.loadHourlyForecast();
        }
        // Runs on both partial and full loads.
        MapImageRepository.Companion.clearCache(application);
        if (fullLoad) {
            // Set last, so a poller that sees done finds every result field already filled.
            done = true;
        }
    }

    /**
     * Called once, after the location wait; its success callback onTimestamp starts fetchForecast.
     */
    private void fetchLatestTimestamp() {
        forecastClient.fetchLatestTimestamp(this::onForecastFailed, this::onTimestamp);
    }
}

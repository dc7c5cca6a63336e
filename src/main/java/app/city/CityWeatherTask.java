/*
 * Loads a saved city's forecast in two stages and turns it into hourly items and day-part groups.
 * doInBackground reads the city JSON, rewriting it through CityStorage if it does not parse, and
 * asks the repository for the cached forecast, which is processed as a partial load and reported
 * with publishProgress. It also asks for the latest timestamp, whose callback requests the fresh
 * forecast. Only that callback runs a full load, which writes the grid point into the city file
 * and sets done. The thread polls until done or forecastError is set, and results are read through
 * the getters.
 */
package app.city;

import app.repository.ForecastRepository;
import app.repository.MapImageRepository;

import android.app.Application;
import android.os.AsyncTask;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Scanner;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.WeatherSnapshot;
import app.model2.ModelDb;

public class CityWeatherTask extends AsyncTask {
    private final long startTime = System.currentTimeMillis();
    /**
     * The "0" defaults keep Double.parseDouble from throwing when the city JSON cannot be read at
     * all; requests then go to 0,0.
     */
    private volatile String latitude = "0";
    private volatile String longitude = "0";
    /**
     * Set by a failed timestamp request or a failed forecast fetch; either one ends the wait in
     * loadCityFile.
     */
    private volatile boolean forecastError;
    private volatile boolean done;
    private volatile boolean saveCache = true;
    private volatile boolean downloadMeteogram = false;
    private Application application;
    private String cityName;
    private String pureCityName;
    /**
     * Holds the WeatherRecord groups from HourGrouper, while rawForecasts holds the HourlyForecast
     * items. Both are replaced on every processForecast call, so the full load overwrites the
     * cached result.
     */
    private List hourGroups;
    private List rawForecasts;
    private ForecastRepository forecastClient = null;
    private WeatherSnapshot weatherData;

    /**
     * Reached from onLatestTimestamp with the timestamp the repository reported; the results go to
     * onForecastError or onDataReady.
     */
    private void fetchForecast(Long timestamp) {
        forecastClient.fetchForecast(timestamp, new ForecastRepository.ModelDbPoint(Double.parseDouble(latitude), Double.parseDouble(longitude)), this::onForecastError, this::onDataReady);
    }

    /**
     * Called with fullLoad false from the cached-forecast callback and with true from the
     * fresh-forecast callback.
     */
    private void processForecast(ModelDb db, boolean fullLoad) {
        weatherData = new WeatherSnapshot(db, Double.parseDouble(latitude), Double.parseDouble(longitude));
        HourlyForecast hourlyForecast = new HourlyForecast(application, weatherData, startTime);
        rawForecasts = hourlyForecast.getItems();
        hourGroups = new HourGrouper(rawForecasts).getGroups();
        // downloadMeteogram gates scheduleUpdate; saveCache gates loadHourlyForecast. CityLoadTask
        // turns saveCache off.
        if (fullLoad && downloadMeteogram) {
            weatherData.scheduleUpdate(application);
        }
        if (fullLoad && saveCache) {
            weatherData.loadHourlyForecast();
        }
        if (fullLoad) {
            // The city file keeps the grid point as x and y, which ChartsActivity reads.
            File file = new File(application.getFilesDir() + "/cities/" + cityName + ".json");
            try (Scanner scanner = new Scanner(file)) {
                // The whole file is read, x and y are put into the JSON, replacing any earlier
                // values, and the file is overwritten with the result. A failure is printed, and
                // done is still set below.
                String cityJson = new JSONObject(scanner.useDelimiter("\\Z").next()).put("x", weatherData.pointX).put("y", weatherData.pointY).toString();
                PrintWriter cityWriter = new PrintWriter(file);
                cityWriter.print(cityJson);
                cityWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on both partial and full loads.
        MapImageRepository.Companion.clearCache(application);
        if (fullLoad) {
            // Set last, so a poller that sees done finds weatherData and both lists already
            // filled.
            done = true;
        }
    }

    /**
     * Failures of the cached lookup are dropped; a missing cache only means nothing is shown
     * early.
     */
    private static Unit ignoreError(ForecastRepository.ForecastError e) {
        return null;
    }

    private Unit onProgressData(ModelDb db) {
        processForecast(db, false);
        // Passes 1 to onProgressUpdate on the UI thread, so the cached data can be shown before
        // the fresh one arrives.
        publishProgress(new Integer[]{1});
        return null;
    }

    /**
     * Error callback of fetchForecast.
     */
    private Unit onForecastError(ForecastRepository.ForecastError e) {
        forecastError = true;
        return null;
    }

    /**
     * Chains the second request: the reported timestamp goes straight to fetchForecast.
     */
    private Unit onLatestTimestamp(Long timestamp) {
        fetchForecast(timestamp);
        return null;
    }

    /**
     * Error callback of fetchLatestTimestamp.
     */
    private Unit onForecastFailed(ForecastRepository.ForecastError e) {
        forecastError = true;
        return null;
    }

    private Unit onDataReady(ModelDb db) {
        processForecast(db, true);
        return null;
    }

    private void parseCityJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // pure_city_name is read first; if it is missing, the exception is thrown before the
        // coordinates change.
        pureCityName = jsonObject.getString("pure_city_name");
        latitude = jsonObject.getString("latitude");
        longitude = jsonObject.getString("longitude");
    }

    public void setSaveCache(boolean saveCache) {
        this.saveCache = saveCache;
    }

    public void setDownloadMeteogram(boolean downloadMeteogram) {
        this.downloadMeteogram = downloadMeteogram;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadCityFile();
    }

    protected String loadCityFile(String... params) {
        File file = new File(application.getFilesDir() + "/cities/" + cityName + ".json");

        String cityBody = "";
        try (Scanner scanner = new Scanner(file)) {
            cityBody = scanner.useDelimiter("\\Z").next();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed parse triggers one rewrite through CityStorage, then a second read and parse.
        // If that also fails, the coordinates keep their defaults or whatever was set before the
        // failure.
        try {
            parseCityJson(cityBody);
        } catch (Exception e) {
            try {
                // try to rewrite city json
                CityStorage.rewriteCityJson(application, cityName);
                try (Scanner scanner = new Scanner(file)) {
                    cityBody = scanner.useDelimiter("\\Z").next();
                }
                parseCityJson(cityBody);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Unlike the file steps, this call is not inside a try, so non-numeric coordinates end
        // doInBackground with an exception.
        forecastClient.loadCachedForecast(new ForecastRepository.ModelDbPoint(Double.parseDouble(latitude), Double.parseDouble(longitude)), CityWeatherTask::ignoreError, this::onProgressData);
        forecastClient.fetchLatestTimestamp(this::onForecastFailed, this::onLatestTimestamp);

        // Waits for a full load to set done, or for a failed request.
        while (!done && !forecastError) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // The result is null; callers read the outcome through the getters and flags.
        return null;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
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

    public String getPureCityName() {
        return pureCityName;
    }

    public WeatherSnapshot getWeatherData() {
        return weatherData;
    }

    @Override
    protected void onPreExecute() {
        done = false;
        // Created on the UI thread before doInBackground uses it.
        forecastClient = new ForecastRepository(application);
    }

    public boolean isForecastError() {
        return forecastError;
    }

    public boolean isDone() {
        return done;
    }
}

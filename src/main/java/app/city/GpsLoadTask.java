/*
 * Loads the cached forecast for the last saved GPS position and builds a WeatherAlertChecker from
 * it. onPreExecute creates the ForecastRepository, and when forceRefresh is off and location
 * permission is granted it first starts a WeatherLoadTask with auto save off. doInBackground reads
 * latitude, longitude and city name from last_gps.txt, the file WeatherLoadTask writes, requests
 * the cached forecast and polls every 150 ms until a callback sets finished.
 */
package app.city;

import app.repository.ForecastRepository;

import android.app.Application;
import android.os.AsyncTask;

import java.io.File;
import java.util.Scanner;

import kotlin.Unit;

import app.model.WeatherAlertChecker;
import app.model.WeatherSnapshot;
import app.model2.ModelDb;

import pl.telvonix.icm.pogoda.services.UpdateWorkerService;

public abstract class GpsLoadTask extends AsyncTask {
    private final long startTime = System.currentTimeMillis();
    private String cityName;
    private volatile boolean forceRefresh;
    private volatile boolean finished;
    /**
     * Stored as doubles parsed from the file, unlike the string coordinates in CityLoadTask.
     */
    private volatile double latitude;
    private volatile double longitude;
    private Application application;
    private WeatherAlertChecker alertChecker;
    private WeatherSnapshot weatherData;
    private volatile ForecastRepository forecastClient = null;

    /**
     * On failure, alertChecker stays null. finished is still set so the wait loop ends.
     */
    private Unit onFailure(ForecastRepository.ForecastError e) {
        finished = true;
        return null;
    }

    /**
     * Sets finished only after the checker exists, so getAlertChecker has a value once the wait
     * ends.
     */
    private Unit onDataLoaded(ModelDb db) {
        weatherData = new WeatherSnapshot(db, latitude, longitude);
        alertChecker = new WeatherAlertChecker(application, weatherData, startTime);
        finished = true;
        return null;
    }

    protected String loadLastGps(String... params) {
        File file = new File(application.getFilesDir() + "/last_gps/last_gps.txt");
        try (Scanner scanner = new Scanner(file)) {

            String gpsLines = scanner.useDelimiter("\\Z").next();
            // The file holds one "lat,lon,name" line, so "52.23,21.01,Town" gives 52.23, 21.01 and
            // Town. A missing file or fewer than three fields throws; the exception is caught
            // below and no request is made.
            String[] coordinates = gpsLines.trim().split(",");
            latitude = Double.parseDouble(coordinates[0]);
            longitude = Double.parseDouble(coordinates[1]);
            cityName = coordinates[2];

            forecastClient.loadCachedForecast(new ForecastRepository.ModelDbPoint(latitude, longitude), this::onFailure, this::onDataLoaded);

            // The loop exits only when onFailure or onDataLoaded sets finished.
            while (!finished) {
                Thread.sleep(150);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getCityName() {
        return cityName;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadLastGps();
    }

    public WeatherAlertChecker getAlertChecker() {
        return alertChecker;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected void onPreExecute() {
        // The WeatherLoadTask started here runs independently; this task only reads what is
        // already saved.
        if (!forceRefresh && UpdateWorkerService.hasLocationPermissions(application)) {
            WeatherLoadTask task = new WeatherLoadTask();
            task.setApplication(application);
            task.setAutoSave(false);
            task.execute(new String[0]);
        }
        forecastClient = new ForecastRepository(application);
        finished = false;
    }
}

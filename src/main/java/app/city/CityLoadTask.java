/*
 * Reads a saved city file, loads the cached forecast for its coordinates and builds a
 * WeatherAlertChecker from it. onPreExecute runs first: it creates the ForecastRepository and,
 * unless forceRefresh is set, also starts a CityWeatherTask for the same city with cache saving
 * off. doInBackground then parses latitude and longitude from the city JSON, passes two callbacks
 * to loadCachedForecast and polls every 150 ms until one of them sets finished. setApplication and
 * setCityName must be called before execute.
 */
package app.city;

import app.repository.ForecastRepository;

import android.app.Application;
import android.os.AsyncTask;

import java.io.File;
import java.util.Scanner;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.WeatherAlertChecker;
import app.model.WeatherSnapshot;
import app.model2.ModelDb;

public abstract class CityLoadTask extends AsyncTask {
    /**
     * Taken at construction, not at execution, and passed on to WeatherAlertChecker.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Kept as the JSON text and parsed to double each time it is used.
     */
    private volatile String latitude;
    private volatile String longitude;
    private volatile boolean forceRefresh;
    /**
     * Volatile so a write from any thread is seen by the polling loop in loadCityFile.
     */
    private volatile boolean finished;
    private Application application;
    private WeatherAlertChecker alertChecker;
    private String cityName;
    private WeatherSnapshot weatherData;
    private volatile ForecastRepository forecastClient = null;

    private Unit onFailure(ForecastRepository.ForecastError e) {
        finished = true;
        return null;
    }

    /**
     * Builds the snapshot and the checker before setting finished, so getAlertChecker has a value
     * once the loop ends.
     */
    private Unit onDataLoaded(ModelDb db) {
        weatherData = new WeatherSnapshot(db, Double.parseDouble(latitude), Double.parseDouble(longitude));
        alertChecker = new WeatherAlertChecker(application, weatherData, startTime);
        finished = true;
        return null;
    }

    /**
     * Both keys are read as strings; a missing key throws JSONException before the later field is
     * set.
     */
    private void parseCityJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        latitude = jsonObject.getString("latitude");
        longitude = jsonObject.getString("longitude");
    }

    protected String loadCityFile(String... params) {
        File file = new File(application.getFilesDir() + "/cities/" + cityName + ".json");

        // If the file cannot be read, the body stays empty. Parsing then throws, and the task
        // returns with alertChecker null.
        String cityBody = "";
        try (Scanner scanner = new Scanner(file)) {
            // The \\Z delimiter makes next() return the rest of the file as one token.
            cityBody = scanner.useDelimiter("\\Z").next();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            parseCityJson(cityBody);

            // A non-numeric coordinate throws NumberFormatException here, which is caught below,
            // so no request is made and the wait is skipped.
            forecastClient.loadCachedForecast(new ForecastRepository.ModelDbPoint(Double.parseDouble(latitude), Double.parseDouble(longitude)), this::onFailure, this::onDataLoaded);

            // The loop exits only when one of the two callbacks sets finished.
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
        return loadCityFile();
    }

    public WeatherAlertChecker getAlertChecker() {
        return alertChecker;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected void onPreExecute() {
        // The CityWeatherTask started here runs independently; none of its results are read by
        // this task.
        if (!forceRefresh) {
            CityWeatherTask task = new CityWeatherTask();
            task.setApplication(application);
            task.setSaveCache(false);
            task.setCityName(cityName);
            task.execute(new String[0]);
        }
        // Created on the UI thread before doInBackground, which uses it.
        forecastClient = new ForecastRepository(application);
        finished = false;
    }
}

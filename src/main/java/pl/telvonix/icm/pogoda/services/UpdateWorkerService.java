/*
 * A WorkManager worker that refreshes the app's home-screen widgets, the current-weather
 * notification and weather-alert notifications. scheduleUpdates enqueues one immediate run and a
 * periodic run every 20 minutes, and each run ends up in doWork. doWork walks the placed 1x1, 4x1
 * and 4x2 widgets, then handles the current-weather notification and the alerts, all driven by the
 * default shared preferences. Each step starts a load task. The private inner task classes receive
 * the results in onPostExecute and call back into the worker's notification methods through
 * notifyWeather or showAlert. The value "CURRENT_LOCATION" selects location-based loading, which
 * is skipped unless hasLocationPermissions passes.
 */
package pl.telvonix.icm.pogoda.services;

import app.city.CityLoadTask;
import app.city.CityStorage;
import app.city.CityWeatherTask;
import app.city.GpsLoadTask;
import app.city.UnitFormat;
import app.city.WeatherLoadTask;

import app.model.WeatherSnapshot;

import notification.NotificationHelper;
import notification.ToastHelper;
import notification.WeatherNotificationHelper;
import notification.WeatherNotificationPlainHelper;

import app.weather.LocaleHelper;
import app.weather.WeatherText;
import app.weather.WindText;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import pl.telvonix.icm.pogoda.appwidgets.Widget1x1;
import pl.telvonix.icm.pogoda.appwidgets.Widget1x1ConfigureActivity;
import pl.telvonix.icm.pogoda.appwidgets.Widget4x1;
import pl.telvonix.icm.pogoda.appwidgets.Widget4x1ConfigureActivity;
import pl.telvonix.icm.pogoda.appwidgets.Widget4x2;
import pl.telvonix.icm.pogoda.appwidgets.Widget4x2ConfigureActivity;
import pl.telvonix.icm.pogoda.R;

/**
 * Built by WorkManager with the standard context and parameters. It keeps no fields of its own, so
 * each run starts only from the preferences and the widget state.
 */
public class UpdateWorkerService extends Worker {
    public UpdateWorkerService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Static entry used by the alert tasks below to reach the private showNotification of the
     * worker that started them.
     */
    static void showAlert(UpdateWorkerService service, String title, String content) {
        service.showNotification(title, content);
    }

    /**
     * Static entry used by the current-weather tasks to pass their snapshot, display name and time
     * to the private showWeatherNotification.
     */
    static void notifyWeather(UpdateWorkerService service, WeatherSnapshot snapshot, String cityName, long time) {
        service.showWeatherNotification(snapshot, cityName, time);
    }

    // Background location access needs its own permission from Android 10 on.
    public static boolean hasLocationPermissions(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Every listed permission must be granted. On Android 10 and later, a device with fine
            // and coarse location but no background location still returns false, and
            // network-state access is required in both branches.
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED);
        } else {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED);
        }
    }

    public static void scheduleUpdates(@NonNull Context context) {
        // Expedited so the first refresh can start promptly; when the app's expedited quota is
        // used up, it runs as ordinary work instead of being rejected.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(UpdateWorkerService.class)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build();
        // KEEP means that while a request under this unique name is still enqueued or running, a
        // new one is ignored, so repeated calls do not stack immediate runs.
        WorkManager.getInstance(context)
                .enqueueUniqueWork("pogodaicm_one_time_work", ExistingWorkPolicy.KEEP, oneTimeWorkRequest);

        // The first periodic run waits 20 minutes, which keeps it from following right after the
        // immediate run. After that, WorkManager runs it about every 20 minutes, subject to its
        // own scheduling limits.
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(UpdateWorkerService.class, 20, TimeUnit.MINUTES)
                .setInitialDelay(20, TimeUnit.MINUTES)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 40, TimeUnit.SECONDS)
                .build();
        // REPLACE cancels any existing periodic work under this name and enqueues this one, so
        // each call restarts the 20-minute initial delay.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("pogodaicm_periodic_work", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);
    }

    /**
     * Alert text goes through ToastHelper with the application context, as the title and content
     * pair built by the alert tasks.
     */
    private void showNotification(String title, String content) {
        ToastHelper.show(getApplicationContext(), title, content);
    }

    /**
     * For every placed 1x1 widget, reads its stored city choice and starts the matching load task.
     * "CURRENT_LOCATION" uses the location-based updater, and only with location permissions.
     * "!not_defined" means no city was chosen, so the widget is left alone. Any other value is a
     * city name, loaded only when CityStorage.isInvalidCityName returns true for it.
     */
    private void updateWidgets1x1() {
        Context context = getApplicationContext();
        Application app = (Application) context;
        ComponentName thisWidget = new ComponentName(context, Widget1x1.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // An empty id array, meaning no widget of this size is placed, makes the loop do nothing.
        for (int widgetId : appWidgetManager.getAppWidgetIds(thisWidget)) {
            String pref = Widget1x1ConfigureActivity.getCityPref(context, widgetId);
            if (pref.equals("CURRENT_LOCATION")) {
                // Without the permissions this widget is skipped and keeps its previous content;
                // no message is shown.
                if (hasLocationPermissions(context)) {
                    Widget1x1.Widget1x1Updater task = new Widget1x1.Widget1x1Updater();
                    task.setApplication(app);
                    task.setAppWidgetManager(appWidgetManager);
                    task.setWidgetId(widgetId);
                    task.execute();
                }
            } else {
                if (!pref.equals("!not_defined")) {
                    if (CityStorage.isInvalidCityName(context, pref)) {
                        // The loader needs the city name as well as the application, manager and
                        // widget id, all set before execute.
                        Widget1x1.Widget1x1Loader task = new Widget1x1.Widget1x1Loader();
                        task.setApplication(app);
                        task.setCityName(pref);
                        task.setAppWidgetManager(appWidgetManager);
                        task.setWidgetId(widgetId);
                        task.execute();
                    }
                }
            }
        }
    }

    /**
     * Same flow as updateWidgets1x1, applied to 4x1 widgets with that size's preference reader and
     * task classes.
     */
    private void updateWidgets4x1() {
        Context context = getApplicationContext();
        Application app = (Application) context;
        ComponentName thisWidget = new ComponentName(context, Widget4x1.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (int widgetId : appWidgetManager.getAppWidgetIds(thisWidget)) {
            String pref = Widget4x1ConfigureActivity.getCityPref(context, widgetId);
            if (pref.equals("CURRENT_LOCATION")) {
                if (hasLocationPermissions(context)) {
                    Widget4x1.Widget4x1Updater task = new Widget4x1.Widget4x1Updater();
                    task.setApplication(app);
                    task.setAppWidgetManager(appWidgetManager);
                    task.setWidgetId(widgetId);
                    task.execute();
                }
            } else {
                if (!pref.equals("!not_defined")) {
                    if (CityStorage.isInvalidCityName(context, pref)) {
                        Widget4x1.Widget4x1Loader task = new Widget4x1.Widget4x1Loader();
                        task.setApplication(app);
                        task.setCityName(pref);
                        task.setAppWidgetManager(appWidgetManager);
                        task.setWidgetId(widgetId);
                        task.execute();
                    }
                }
            }
        }
    }

    /**
     * Same flow for 4x2 widgets. Here the preference comes from getWidgetCity, and the location
     * and named-city cases use WidgetLoadTask and WidgetRefreshTask.
     */
    private void updateWidgets4x2() {
        Context context = getApplicationContext();
        Application app = (Application) context;
        ComponentName thisWidget = new ComponentName(context, Widget4x2.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (int widgetId : appWidgetManager.getAppWidgetIds(thisWidget)) {
            String pref = Widget4x2ConfigureActivity.getWidgetCity(context, widgetId);
            if (pref.equals("CURRENT_LOCATION")) {
                if (hasLocationPermissions(context)) {
                    Widget4x2.WidgetLoadTask task = new Widget4x2.WidgetLoadTask();
                    task.setApplication(app);
                    task.setAppWidgetManager(appWidgetManager);
                    task.setWidgetId(widgetId);
                    task.execute();
                }
            } else {
                if (!pref.equals("!not_defined")) {
                    if (CityStorage.isInvalidCityName(context, pref)) {
                        Widget4x2.WidgetRefreshTask task = new Widget4x2.WidgetRefreshTask();
                        task.setApplication(app);
                        task.setCityName(pref);
                        task.setAppWidgetManager(appWidgetManager);
                        task.setWidgetId(widgetId);
                        task.execute();
                    }
                }
            }
        }
    }

    /**
     * Reads "default_city" (default "CURRENT_LOCATION") and "notification_current_weather"
     * (default off). When the feature is on, it starts a location or named-city task whose result
     * reaches showWeatherNotification. When it is off, it removes both notification variants.
     */
    private void updateCurrentWeatherNotification() {
        Context context = getApplicationContext();
        Application app = (Application) context;
        String cityPref = PreferenceManager.getDefaultSharedPreferences(context).getString("default_city", "CURRENT_LOCATION");
        boolean showCurrentWeather = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_current_weather", false);
        if (showCurrentWeather) {
            if (cityPref.equals("CURRENT_LOCATION")) {
                // With no location permission no task starts, so a notification shown by an
                // earlier run stays unchanged.
                if (hasLocationPermissions(context)) {
                    CurrentLocationWeatherTask task = new CurrentLocationWeatherTask();
                    task.setApplication(app);
                    task.execute();
                }
            } else {
                // A named city needs no location permission, so this branch always starts its
                // task.
                CityWeatherNotificationTask task = new CityWeatherNotificationTask();
                task.setApplication(app);
                task.setCityName(cityPref);
                task.execute();
            }
        } else {
            // Both variants are cancelled (ids 4 and 1) because either may be on screen, depending
            // on the temperature-icon setting read in showWeatherNotification.
            WeatherNotificationHelper.cancel(context, 4);
            WeatherNotificationPlainHelper.cancel(context, 1);
        }
    }

    /**
     * Builds the title as "city: temperature" and a comma-separated body from the details enabled
     * in preferences, then posts it through one of two helpers. Every value is read at the given
     * time: rainfall, storm and wind through nearestValueAt, the rest through valueAt.
     */
    private void showWeatherNotification(WeatherSnapshot snapshot, String cityName, long time) {
        Context context = getApplicationContext();
        String temperature = UnitFormat.formatTemperature(context, snapshot.temperature.valueAt(time), true);

        // Order in which the details appear in the notification
        List<String> detailKeys = new ArrayList<>();
        detailKeys.add("real_feel_temperature");
        detailKeys.add("rainfalls");
        detailKeys.add("humidity");
        detailKeys.add("pressure");
        detailKeys.add("wind");
        detailKeys.add("wind_max");
        detailKeys.add("visibility");
        detailKeys.add("fog");
        detailKeys.add("cloud_cover");
        detailKeys.add("weather_description");

        HashMap<String, String> details = new HashMap<>();
        details.put("real_feel_temperature",
                context.getString(R.string.label_real_feel) + ": " + UnitFormat.formatTemperature(context, snapshot.feelsLike.valueAt(time), true));
        // Rainfall gets no label, only the formatted number and the unit; a value formatted as 0.4
        // reads "0.4 mm/h".
        details.put("rainfalls", UnitFormat.formatNumber(context, snapshot.rainfallHistory.nearestValueAt(time), false) + " mm/h");
        details.put("humidity",
                context.getString(R.string.label_humidity) + ": " + UnitFormat.formatNumber(context, snapshot.humidity.valueAt(time), false) + "%");
        // Pressure carries no label prefix here, only what formatPressure returns.
        details.put("pressure", UnitFormat.formatPressure(context, snapshot.pressure.valueAt(time), true));
        details.put("wind", context.getString(R.string.label_wind) + ": " + UnitFormat.formatWind(context, snapshot.windHistory.nearestValueAt(time), true));
        details.put("wind_max",
                context.getString(R.string.label_wind_max) + ": " + UnitFormat.formatWind(context, snapshot.windGust.valueAt(time), true));
        details.put("visibility",
                context.getString(R.string.label_visibility) + ": " + UnitFormat.formatVisibility(context, snapshot.visibility.valueAt(time), true));
        details.put("fog",
                context.getString(R.string.label_fog) + ": " + UnitFormat.formatNumber(context, snapshot.fog.valueAt(time), false) + "%");
        details.put("cloud_cover",
                context.getString(R.string.label_cloud_cover) + ": " + UnitFormat.formatNumber(context, snapshot.cloudCover.valueAt(time), false) + "%");
        // The same snapshot readings also feed the weather icon choice below, except that the
        // description takes no sun times or hour.
        details.put("weather_description",
                WeatherText.describeWeather(context, snapshot.cloudCover.valueAt(time), snapshot.fog.valueAt(time),
                        snapshot.rainfallHistory.nearestValueAt(time), snapshot.stormHistory.nearestValueAt(time),
                        snapshot.temperature.valueAt(time), snapshot.windHistory.nearestValueAt(time)));

        // Hour of the snapshot time in 24-hour "HH:mm" form in the default time zone, for example
        // 21:05. Locale.US keeps the digits ASCII. It is passed with the sun times to choose the
        // icon.
        Date date = new Date(time);
        String hour = new SimpleDateFormat("HH:mm", Locale.US).format(date);
        String title = cityName + ": " + temperature;

        StringBuilder builder = new StringBuilder();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When no selection was ever saved, every value in R.array.ncw_details_values counts as
        // enabled. Keys in the set that are not in detailKeys are ignored, and the output order
        // follows detailKeys, not the set.
        Set<String> enabledDetails = preferences.getStringSet("notification_current_weather_details",
                new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.ncw_details_values))));
        for (String key : detailKeys) {
            if (enabledDetails.contains(key)) {
                // Each enabled entry is followed by ", ", so the loop always leaves a separator at
                // the end when anything was added.
                builder.append(details.get(key));
                builder.append(", ");
            }
        }
        // Drop the trailing separator
        if (builder.length() > 2) {
            // Example: entries A and B give "A, B, ", and removing the last two characters leaves
            // "A, B". With nothing enabled the length is 0 and the body stays empty.
            builder.delete(builder.length() - 2, builder.length());
        }

        // The first two entries are passed as the sun times; an array shorter than two throws
        // ArrayIndexOutOfBoundsException here.
        String[] sunTimes = snapshot.sunTimes;
        String icon = WindText.getWeatherDescription(context, sunTimes[0], sunTimes[1], hour,
                snapshot.temperature.valueAt(time), snapshot.fog.valueAt(time), snapshot.rainfallHistory.nearestValueAt(time),
                snapshot.stormHistory.nearestValueAt(time), snapshot.windHistory.nearestValueAt(time), snapshot.cloudCover.valueAt(time));
        // "notification_current_weather_show_temp_icon" defaults to true, and then the helper also
        // receives the temperature value; the plain helper gets only the title, body and icon.
        if (preferences.getBoolean("notification_current_weather_show_temp_icon", true)) {
            WeatherNotificationHelper.show(context, title, builder.toString(), icon, snapshot.temperature.valueAt(time));
        } else {
            WeatherNotificationPlainHelper.show(context, title, builder.toString(), icon);
        }
    }

    /**
     * Posts weather alerts for the default city when "notification_weather_alerts" is on and
     * either night alerts are on or the current hour is 6 to 22 inclusive. For example, at hour 23
     * with night alerts off nothing runs, while at hour 22 the task starts.
     */
    private void showWeatherAlerts() {
        Context context = getApplicationContext();
        Application app = (Application) context;
        String cityPref = PreferenceManager.getDefaultSharedPreferences(context).getString("default_city", "CURRENT_LOCATION");
        boolean showCurrentWeather = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_current_weather", false);
        boolean showAlerts = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_weather_alerts", false);
        boolean showAlertsNight = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_weather_alerts_night", false);
        int h = LocaleHelper.getCurrentHour();
        if (showAlerts
                && ((showAlertsNight || (h >= 6 && h <= 22))
        )) {
            if (cityPref.equals("CURRENT_LOCATION")) {
                // As in the other location paths, a missing permission means no alert check at all
                // for this run.
                if (hasLocationPermissions(context)) {
                    LocationAlertTask task = new LocationAlertTask();
                    task.setApplication(app);
                    // With the current-weather notification on, its task already refreshes the
                    // forecast, so the alert task skips its own parallel refresh.
                    task.setForceRefresh(showCurrentWeather);
                    task.execute();
                }
            } else {
                // The named-city task must get its city name before execute.
                CityAlertTask task = new CityAlertTask();
                task.setApplication(app);
                task.setCityName(cityPref);
                task.setForceRefresh(showCurrentWeather);
                task.execute();
            }
        }
    }

    /**
     * Each run performs these steps in this order and returns success once the calls return. The
     * result does not depend on whether any started task found data.
     */
    @NonNull
    @Override
    public Result doWork() {
        // Applied first, so every later step runs after the saved language has been restored.
        LocaleHelper.applySavedLanguage(getApplicationContext());
        updateWidgets1x1();
        updateWidgets4x1();
        updateWidgets4x2();
        updateCurrentWeatherNotification();
        showWeatherAlerts();
        return Result.success();
    }

    /**
     * Supplies the notification WorkManager shows when it runs this worker in the foreground, as
     * it can for expedited requests on older Android versions. 10 is the notification id. From
     * Android 10 on, the data-sync and location foreground service types are declared, since the
     * constructor taking them exists only from that level.
     */
    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        SettableFuture<ForegroundInfo> result = SettableFuture.create();
        Notification notification = NotificationHelper.buildForegroundNotification(getApplicationContext());
        ForegroundInfo info;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            info = new ForegroundInfo(10, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC | ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            info = new ForegroundInfo(10, notification);
        }
        result.set(info);
        return result;
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    /**
     * Loads weather for the device location and hands it to showWeatherNotification; the string
     * result of the load is not used.
     */
    private class CurrentLocationWeatherTask extends WeatherLoadTask {
        @Override
        protected void onPostExecute(Object result) {
            notifyCurrentLocationResult((String) result);
        }

        protected void notifyCurrentLocationResult(String result) {
            // All three checks must pass. If location is off, the forecast is unavailable or no
            // data came back, the existing notification is left as it is. The name comes from
            // getCityName and the time from getStartTime.
            if (!isLocationDisabled() && !isForecastUnavailable() && getWeatherData() != null) {
                notifyWeather(UpdateWorkerService.this, getWeatherData(), getCityName(), getStartTime());
            }
        }
    }

    /**
     * Loads weather for the named default city set through setCityName and posts it the same way
     * as the location task.
     */
    private class CityWeatherNotificationTask extends CityWeatherTask {
        @Override
        protected void onPostExecute(Object result) {
            notifyCityResult((String) result);
        }

        protected void notifyCityResult(String result) {
            // The city name comes from getPureCityName, not getCityName. Without any forecast the
            // notification already shown is left as it is.
            if (getWeatherData() != null)
                notifyWeather(UpdateWorkerService.this, getWeatherData(), getPureCityName(), getStartTime());
        }
    }

    /**
     * Location-based loader whose alert checker, once loaded, feeds the alert notification.
     */
    private class LocationAlertTask extends GpsLoadTask {
        @Override
        protected void onPostExecute(Object result) {
            notifyLocationAlert((String) result);
        }

        protected void notifyLocationAlert(String result) {
            Context context = UpdateWorkerService.this.getApplicationContext();
            // Shown only when the alert checker loaded and has alerts. A null result or an empty
            // alert list posts nothing.
            if (getAlertChecker() != null && getAlertChecker().hasAlerts()) {
                // The title is the alert title string, a space and the city name. The body is the
                // alert list formatted by WeatherText.formatWarnings.
                showAlert(
                        UpdateWorkerService.this,
                        context.getString(R.string.weather_alert_title) + " " + getCityName(),
                        WeatherText.formatWarnings(context, getAlertChecker().getAlerts())
                );
            }
        }
    }

    /**
     * Named-city counterpart of LocationAlertTask; showWeatherAlerts sets the city name and the
     * refresh flag before execute.
     */
    private class CityAlertTask extends CityLoadTask {
        @Override
        protected void onPostExecute(Object result) {
            notifyCityAlert((String) result);
        }

        protected void notifyCityAlert(String result) {
            Context context = UpdateWorkerService.this.getApplicationContext();
            // Same rule as for the location alert: no alert checker or no alerts post nothing.
            if (getAlertChecker() != null && getAlertChecker().hasAlerts()) {
                // Same title and body layout as the location alert, with getCityName taken from
                // this task.
                showAlert(
                        UpdateWorkerService.this,
                        context.getString(R.string.weather_alert_title) + " " + getCityName(),
                        WeatherText.formatWarnings(context, getAlertChecker().getAlerts())
                );
            }
        }
    }
}

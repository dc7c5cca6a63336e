/*
 * Shows a 4x1 weather strip with city name, a time text or clock, an icon and the temperature, and
 * routes taps into the app. The provider callbacks, the two task classes and the tap flow work as
 * in the 1x1 widget, with settings from Widget4x1ConfigureActivity. Widget4x1Updater passes the
 * city name reported by its task. Widget4x1Loader passes null, and updateWidgetView then reads
 * "pure_city_name" from a JSON file named after the stored city. A tap on the clock opens the
 * alarms screen.
 */
package pl.telvonix.icm.pogoda.appwidgets;

import app.city.CityWeatherTask;
import app.city.UnitFormat;
import app.city.WeatherLoadTask;

import app.weather.IconRenderer;
import app.weather.WindText;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;

import app.model.WeatherSnapshot;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.services.UpdateWorkerService;
import pl.telvonix.icm.pogoda.ui.MainActivity;

public class Widget4x1 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Nothing is drawn here; the strip changes only when a loader or updater task calls
        // updateWidgetView.
        UpdateWorkerService.scheduleUpdates(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Removes the city, dark-font and display-clock keys, the three keys that saveSettings
            // writes for this id.
            Widget4x1ConfigureActivity.clearPrefs(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // A tap arrives with the stored city as its action, so any action outside the system
        // appwidget prefix is treated as one. The value is saved for MainActivity, and
        // "!not_defined" is saved as-is when the widget was never configured.
        if (intent.getAction() != null && !intent.getAction().startsWith("android.appwidget.action")) {
            // set the value selected widget city in preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putString("widget_selected_city", intent.getAction());
            prefsEditor.apply();

            Intent activityIntent = new Intent(context, MainActivity.class);
            // Starting an activity from a receiver context requires a new task.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
    }

    public static class Widget4x1Loader extends CityWeatherTask {
        private int widgetId;
        private AppWidgetManager manager;

        public void setWidgetId(int widgetId) {
            this.widgetId = widgetId;
        }

        public void setAppWidgetManager(AppWidgetManager manager) {
            this.manager = manager;
        }

        /**
         * Passing null as the name makes updateWidgetView look it up in the city's JSON file.
         */
        protected void renderResult(String cityName) {
            // Without any forecast the widget keeps its previous view.
            if (getWeatherData() != null)
                updateWidgetView(getApplication(), manager, widgetId, getStartTime(), getWeatherData(), null);
        }

        @Override
        protected void onPostExecute(Object result) {
            renderResult((String) result);
        }
    }

    public static class Widget4x1Updater extends WeatherLoadTask {
        private int widgetId;
        private AppWidgetManager manager;

        public void setWidgetId(int widgetId) {
            this.widgetId = widgetId;
        }

        public void setAppWidgetManager(AppWidgetManager manager) {
            this.manager = manager;
        }

        protected void renderResult(String cityName) {
            // Draws only with location enabled, a forecast available and non-null data. The
            // display name comes straight from the task, so no file is read.
            if (!isLocationDisabled() && !isForecastUnavailable() && getWeatherData() != null)
                updateWidgetView(getApplication(), manager, widgetId,getStartTime(), getWeatherData(), getCityName());
        }

        @Override
        protected void onPostExecute(Object result) {
            renderResult((String) result);
        }
    }

    @SuppressLint({"SimpleDateFormat", "UnspecifiedImmutableFlag"})
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long startTime, WeatherSnapshot weatherSnapshot, String cityName) {
        // Get widget data
        String cityRealName = Widget4x1ConfigureActivity.getCityPref(context, appWidgetId);
        boolean darkFont = Widget4x1ConfigureActivity.getDarkFontPref(context, appWidgetId);
        boolean alternativeUI = Widget4x1ConfigureActivity.getDisplayClockPref(context, appWidgetId);

        // Create an Intent to launch MainActivity
        final RemoteViews views  = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
        Intent clickOnWidgetIntent = new Intent(context, Widget4x1.class);
        clickOnWidgetIntent.setAction(cityRealName);
        // Request code 0 is shared, but differing actions keep PendingIntents separate for widgets
        // with different cities.
        views.setOnClickPendingIntent(R.id.widget_root_constraint_layout, PendingIntent.getBroadcast(context, 0, clickOnWidgetIntent, PendingIntent.FLAG_IMMUTABLE));

        // Display default clock app intent after click on the clock
        Intent displayAlarm = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        PendingIntent showAlarmIntent;
        // From Android 12 on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there, and older versions get no flags. Every widget gets the same intent and request
        // code, so all of them share one alarm PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            showAlarmIntent = PendingIntent.getActivity(context, 0, displayAlarm, PendingIntent.FLAG_IMMUTABLE);
        else
            showAlarmIntent = PendingIntent.getActivity(context, 0, displayAlarm, 0);
        views.setOnClickPendingIntent(R.id.text_clock, showAlarmIntent);

        // Formatting time
        Date date = new Date(startTime);
        // Locale.US and "HH:mm" give 24-hour ASCII time, for example 07:30, which
        // getWeatherDescription receives as the current time.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String currentTimeStr = timeFormat.format(date);

        // Set font color, time, weather icon and temperature
        int color = Color.WHITE;
        // color stays white for the icon unless dark font is set.
        if (darkFont) {
            views.setTextColor(R.id.widget_4x1_city_name_textview, context.getResources().getColor(R.color.colorBlack));
            views.setTextColor(R.id.widget_4x1_city_name_textview_v2, context.getResources().getColor(R.color.colorBlack));
            views.setTextColor(R.id.widget_4x1_current_time, context.getResources().getColor(R.color.colorBlack));
            views.setTextColor(R.id.widget_4x1_current_time_v2, context.getResources().getColor(R.color.colorBlack));
            views.setTextColor(R.id.widget_4x1_current_temperature, context.getResources().getColor(R.color.colorBlack));
            color = context.getResources().getColor(R.color.colorBlack);
        }
        // The "display clock" setting swaps the two layouts so that exactly one of them is
        // visible.
        if (alternativeUI) {
            views.setViewVisibility(R.id.widget_4x1_time_layout, View.GONE);
            views.setViewVisibility(R.id.widget_4x1_clock_layout, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widget_4x1_time_layout, View.VISIBLE);
            views.setViewVisibility(R.id.widget_4x1_clock_layout, View.GONE);
        }
        if (cityName == null) {
            try {
                // A stored value of "CURRENT_LOCATION" gives the path
                // files/cities/CURRENT_LOCATION.json, so that file has to exist for a name to
                // appear.
                File cityInfoFile = new File(context.getFilesDir() + "/cities/" + cityRealName + ".json");
                try (Scanner scanner = new Scanner(cityInfoFile)) {
                    // The end-of-input delimiter makes next() return the whole file as one token.
                    // An empty file throws NoSuchElementException and falls into the catch below.
                    String cityInfo = scanner.useDelimiter("\\Z").next();
                    cityName = new JSONObject(cityInfo).getString("pure_city_name");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A missing file, unreadable JSON or an absent "pure_city_name" key all leave an
                // empty name instead of stopping the update.
                cityName = "";
            }
        }
        // Both name views get the same text so that either layout shows it.
        views.setTextViewText(R.id.widget_4x1_city_name_textview, cityName);
        views.setTextViewText(R.id.widget_4x1_city_name_textview_v2, cityName);
        // sunTimes is indexed directly, so it needs at least two entries. All other inputs are
        // sampled at startTime.
        String weatherDesc = WindText.getWeatherDescription(
                context,
                weatherSnapshot.sunTimes[0],
                weatherSnapshot.sunTimes[1],
                currentTimeStr,
                weatherSnapshot.temperature.valueAt(startTime),
                weatherSnapshot.fog.valueAt(startTime),
                weatherSnapshot.rainfallHistory.nearestValueAt(startTime),
                weatherSnapshot.stormHistory.nearestValueAt(startTime),
                weatherSnapshot.windHistory.nearestValueAt(startTime),
                weatherSnapshot.cloudCover.valueAt(startTime)
        );
        // The icon is drawn at size 70 in the text colour chosen above, white unless dark font is
        // set.
        views.setImageViewBitmap(R.id.widget_4x1_weather_icon_imageview, IconRenderer.renderIcon(context, weatherDesc, 70, color, false));
        views.setTextViewText(R.id.widget_4x1_current_temperature, UnitFormat.formatTemperature(context, weatherSnapshot.temperature.valueAt(startTime), false) + "°");

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}

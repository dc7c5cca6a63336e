/*
 * Draws a home-screen widget showing one city's current conditions and a row of four forecast
 * slots, styled by per-widget settings read through the static getters of
 * Widget4x2ConfigureActivity. The two nested tasks load weather data and then call
 * updateWidgetViews, which builds a fresh RemoteViews and pushes it to the widget. Tapping the
 * refresh button sends a broadcast back to this provider whose action is the widget's city.
 * onReceive stores that city in the "widget_selected_city" preference and opens MainActivity.
 * onUpdate only schedules background updates, and onDeleted clears each removed widget's settings.
 */
package pl.telvonix.icm.pogoda.appwidgets;

import app.city.CityWeatherTask;
import app.city.UnitFormat;
import app.city.WeatherLoadTask;

import app.model.WeatherRecord;
import app.model.WeatherSnapshot;

import app.weather.IconRenderer;
import app.weather.WeatherText;
import app.weather.WindText;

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
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.services.UpdateWorkerService;
import pl.telvonix.icm.pogoda.ui.MainActivity;

public class Widget4x2 extends AppWidgetProvider {

    /**
     * Rebuilds the whole widget from scratch for one id. startDate is an epoch-millisecond
     * instant: it is formatted for the time label and also used to look up the snapshot's series.
     * weatherSnapshot must be non-null and sunTimes must hold at least two entries. hours must be
     * non-null. When cityName is null, the display name is read from the city's stored JSON file
     * instead.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, List<WeatherRecord> hours, long startDate, WeatherSnapshot weatherSnapshot, String cityName) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_4x2);
        // An unconfigured widget gets the default "!not_defined", which then becomes both the
        // click action and the JSON file name below.
        String city = Widget4x2ConfigureActivity.getWidgetCity(context, appWidgetId);
        boolean is_dark_font = Widget4x2ConfigureActivity.isDarkFont(context, appWidgetId);
        int summary_type = Widget4x2ConfigureActivity.getSummaryType(context, appWidgetId);
        boolean display_clock = Widget4x2ConfigureActivity.isClockDisplayed(context, appWidgetId);

        // The city is sent as the broadcast action, so a tap opens the app on it
        Intent refreshIntent = new Intent(context, Widget4x2.class);
        refreshIntent.setAction(city);
        // PendingIntent matching compares the intent action, so widgets for different cities get
        // distinct broadcasts even though they share request code 0. Widgets for the same city
        // share one.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0,
                refreshIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.button_refresh, refreshPendingIntent);

        PendingIntent launchClockPendingIntent;
        // From Android 12 (S) onward a PendingIntent must state its mutability, so FLAG_IMMUTABLE
        // is passed there. Older releases get flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            launchClockPendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(AlarmClock.ACTION_SHOW_ALARMS), PendingIntent.FLAG_IMMUTABLE);
        } else {
            launchClockPendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(AlarmClock.ACTION_SHOW_ALARMS), 0);
        }
        views.setOnClickPendingIntent(R.id.widget_clock, launchClockPendingIntent);

        // Uses 24-hour "HH:mm" in the device's default time zone. For example, an instant at 14:05
        // local time gives "14:05". The result is passed with sunTimes to build the main
        // description.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        Date date = new Date(startDate);
        String formattedTime_24h = simpleDateFormat.format(date);
        // Icons are drawn in white unless the dark font is chosen.
        int text_color = Color.WHITE;

        // Only the dark-font case changes colours; otherwise the layout's own colours apply. The
        // info rows use a separate text colour. The light refresh icon replaces the dark one so it
        // stays visible.
        if (is_dark_font) {
            views.setTextColor(R.id.widget_city, context.getResources().getColor(R.color.widgetDarkForeground));
            views.setTextColor(R.id.city_textview, context.getResources().getColor(R.color.widgetDarkForeground));
            views.setTextColor(R.id.widget_time, context.getResources().getColor(R.color.widgetDarkForeground));
            views.setTextColor(R.id.widget_datetime, context.getResources().getColor(R.color.widgetDarkForeground));
            views.setTextColor(R.id.temperature_textview, context.getResources().getColor(R.color.widgetDarkForeground));
            views.setTextColor(R.id.widget_forecast_first_hour, context.getResources().getColor(R.color.widgetDarkForeground));
            views.setTextColor(R.id.widget_forecast_second_hour, context.getResources().getColor(R.color.widgetDarkForeground));
            views.setTextColor(R.id.widget_forecast_third_hour, context.getResources().getColor(R.color.widgetDarkForeground));
            views.setTextColor(R.id.widget_forecast_up_hour, context.getResources().getColor(R.color.widgetDarkForeground));
            views.setTextColor(R.id.widget_forecast_up_info, context.getResources().getColor(R.color.widgetDarkForegroundText));
            views.setTextColor(R.id.widget_forecast_up_info2, context.getResources().getColor(R.color.widgetDarkForegroundText));
            views.setTextColor(R.id.widget_forecast_up_info3, context.getResources().getColor(R.color.widgetDarkForegroundText));
            views.setTextColor(R.id.widget_forecast_up_info4, context.getResources().getColor(R.color.widgetDarkForegroundText));
            views.setViewVisibility(R.id.widget_refresh_dark, View.GONE);
            views.setViewVisibility(R.id.widget_refresh_light, View.VISIBLE);
            text_color = context.getResources().getColor(R.color.widgetDarkForeground);
        }

        // Exactly one of the clock and calendar views is shown, depending on the per-widget
        // setting.
        if (display_clock) {
            views.setViewVisibility(R.id.calendar_view, View.GONE);
            views.setViewVisibility(R.id.clock_view, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.calendar_view, View.VISIBLE);
            views.setViewVisibility(R.id.clock_view, View.GONE);
        }


        String city_name;

        // A name supplied by the caller wins. Otherwise it comes from the "pure_city_name" key in
        // filesDir/cities/<city>.json.
        if (cityName != null)
            city_name = cityName;
        else {
            try {
                File file = new File(context.getFilesDir() + "/cities/" + city + ".json");
                try (Scanner sc = new Scanner(file)) {
                    // The "\\Z" delimiter makes the whole file one token. An empty file makes
                    // next() throw, which lands in the catch below.
                    String content = sc.useDelimiter("\\Z").next();
                    JSONObject json = new JSONObject(content);
                    city_name = json.getString("pure_city_name");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A missing file, an unreadable file, or a missing key leaves the city labels
                // blank instead of failing the update.
                city_name = "";
            }
        }
        views.setTextViewText(R.id.widget_city, city_name);
        views.setTextViewText(R.id.city_textview, city_name);

        // The main icon is rendered at size 70 and the slot icons at 40, all tinted with
        // text_color. Temperature, fog and cloud cover are read with valueAt at startDate. Rain,
        // storm and wind use nearestValueAt.
        views.setImageViewBitmap(R.id.widget_condition, IconRenderer.renderIcon(context, WindText.getWeatherDescription(context, weatherSnapshot.sunTimes[0], weatherSnapshot.sunTimes[1], formattedTime_24h, weatherSnapshot.temperature.valueAt(startDate), weatherSnapshot.fog.valueAt(startDate), weatherSnapshot.rainfallHistory.nearestValueAt(startDate), weatherSnapshot.stormHistory.nearestValueAt(startDate), weatherSnapshot.windHistory.nearestValueAt(startDate), weatherSnapshot.cloudCover.valueAt(startDate)), 70, text_color, false));
        views.setTextViewText(R.id.temperature_textview, UnitFormat.formatTemperature(context, weatherSnapshot.temperature.valueAt(startDate), false) + "\u00b0");

        // The four slots read indexes 0 to 3. With fewer than four entries this call sets none of
        // them, and they show whatever the layout defines.
        if (hours.size() >= 4) {
            views.setImageViewBitmap(R.id.widget_hour_condition, IconRenderer.renderIcon(context, WindText.getWeatherDescription(context, weatherSnapshot.sunTimes[0], weatherSnapshot.sunTimes[1], hours.get(0).getTimeLabel(), hours.get(0).getTemperature(), hours.get(0).getFog(), hours.get(0).getPrecipitation(), hours.get(0).getStormLevel(), hours.get(0).getWindSpeed(), hours.get(0).getCloudCover()), 40, text_color, false));
            views.setImageViewBitmap(R.id.widget_hour_second_condition, IconRenderer.renderIcon(context, WindText.getWeatherDescription(context, weatherSnapshot.sunTimes[0], weatherSnapshot.sunTimes[1], hours.get(1).getTimeLabel(), hours.get(1).getTemperature(), hours.get(1).getFog(), hours.get(1).getPrecipitation(), hours.get(1).getStormLevel(), hours.get(1).getWindSpeed(), hours.get(1).getCloudCover()), 40, text_color, false));
            views.setImageViewBitmap(R.id.widget_hour_third_condition, IconRenderer.renderIcon(context, WindText.getWeatherDescription(context, weatherSnapshot.sunTimes[0], weatherSnapshot.sunTimes[1], hours.get(2).getTimeLabel(), hours.get(2).getTemperature(), hours.get(2).getFog(), hours.get(2).getPrecipitation(), hours.get(2).getStormLevel(), hours.get(2).getWindSpeed(), hours.get(2).getCloudCover()), 40, text_color, false));
            views.setImageViewBitmap(R.id.widget_four_hour_condition, IconRenderer.renderIcon(context, WindText.getWeatherDescription(context, weatherSnapshot.sunTimes[0], weatherSnapshot.sunTimes[1], hours.get(3).getTimeLabel(), hours.get(3).getTemperature(), hours.get(3).getFog(), hours.get(3).getPrecipitation(), hours.get(3).getStormLevel(), hours.get(3).getWindSpeed(), hours.get(3).getCloudCover()), 40, text_color, false));

            views.setTextViewText(R.id.widget_forecast_first_hour, UnitFormat.formatTemperature(context, hours.get(0).getTemperature(), false) + "\u00b0");
            views.setTextViewText(R.id.widget_forecast_second_hour, UnitFormat.formatTemperature(context, hours.get(1).getTemperature(), false) + "\u00b0");
            views.setTextViewText(R.id.widget_forecast_third_hour, UnitFormat.formatTemperature(context, hours.get(2).getTemperature(), false) + "\u00b0");
            views.setTextViewText(R.id.widget_forecast_up_hour, UnitFormat.formatTemperature(context, hours.get(3).getTemperature(), false) + "\u00b0");

            // The label kind must match the list the tasks pass in. Type 0 comes with hour groups
            // and shows a tendency word for each group's day part. Any other value comes with raw
            // forecasts and shows their time labels.
            if (summary_type == 0) {
                views.setTextViewText(R.id.widget_forecast_up_info, WeatherText.describeTendency(context, hours.get(0).getDayPart()));
                views.setTextViewText(R.id.widget_forecast_up_info2, WeatherText.describeTendency(context, hours.get(1).getDayPart()));
                views.setTextViewText(R.id.widget_forecast_up_info3, WeatherText.describeTendency(context, hours.get(2).getDayPart()));
                views.setTextViewText(R.id.widget_forecast_up_info4, WeatherText.describeTendency(context, hours.get(3).getDayPart()));
            } else {
                views.setTextViewText(R.id.widget_forecast_up_info, hours.get(0).getTimeLabel());
                views.setTextViewText(R.id.widget_forecast_up_info2, hours.get(1).getTimeLabel());
                views.setTextViewText(R.id.widget_forecast_up_info3, hours.get(2).getTimeLabel());
                views.setTextViewText(R.id.widget_forecast_up_info4, hours.get(3).getTimeLabel());
            }
       }

        // Replaces the widget's entire view, so anything not set above reverts to the layout.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Runs once per removed widget id so its stored settings do not linger.
        for (int widgetId : appWidgetIds) {
            Widget4x2ConfigureActivity.removeWidgetPreferences(context, widgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the standard widget broadcasts still reach onUpdate and
        // onDeleted.
        super.onReceive(context, intent);

        // Actions other than the system widget ones are city names set on the widget click
        if (intent.getAction() != null && !intent.getAction().startsWith("android.appwidget.action")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = preferences.edit();

            // apply writes asynchronously. The in-memory preference value is updated immediately,
            // before MainActivity is started.
            prefsEditor.putString("widget_selected_city", intent.getAction());
            prefsEditor.apply();

            Intent activityIntent = new Intent(context, MainActivity.class);
            // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // No views are drawn here. The widget changes only when a scheduled load ends in
        // updateWidgetViews.
        UpdateWorkerService.scheduleUpdates(context);
    }

    /**
     * Loads weather through WeatherLoadTask and redraws one widget when it finishes. setWidgetId
     * and setAppWidgetManager must be called before the task runs, or the update targets id 0 with
     * a null manager.
     */
    public static class WidgetLoadTask extends WeatherLoadTask {

        private int widgetId;
        private AppWidgetManager appWidgetManager;

        public void setWidgetId(int widgetId) {
            this.widgetId = widgetId;
        }

        public void setAppWidgetManager(AppWidgetManager manager) {
            appWidgetManager = manager;
        }

        @Override
        protected void onPostExecute(Object output) {
            // The load result is cast to String, so the parent task must produce a String.
            updateWidgetAfterLoad((String) output);
        }

        protected void updateWidgetAfterLoad(String city) {
            int summary_type = Widget4x2ConfigureActivity.getSummaryType(getApplication(), widgetId);
            // Summary type 0 pairs hour groups with tendency labels; other types pair raw
            // forecasts with time labels.
            List<WeatherRecord> groups = summary_type == 0? getHourGroups() : getRawForecasts();
            // Skips the redraw when location is disabled, no forecast is available, or no data
            // arrived, leaving the previous view. The loaded city name is passed, so no JSON file
            // is read.
            if (!isLocationDisabled() && !isForecastUnavailable() && getWeatherData() != null)
                updateWidgetViews(getApplication(), appWidgetManager, widgetId, groups, getStartTime(), getWeatherData(), getCityName());
        }
    }

    /**
     * Same wiring as WidgetLoadTask, but built on CityWeatherTask. The same setter order is
     * required before it runs.
     */
    public static class WidgetRefreshTask extends CityWeatherTask {

        private int widgetId;
        private AppWidgetManager appWidgetManager;

        public void setWidgetId(int widgetId) {
            this.widgetId = widgetId;
        }

        public void setAppWidgetManager(AppWidgetManager manager) {
            appWidgetManager = manager;
        }

        @Override
        protected void onPostExecute(Object output) {
            updateWidgetAfterLoad((String) output);
        }

        protected void updateWidgetAfterLoad(String city) {
            int summary_type = Widget4x2ConfigureActivity.getSummaryType(getApplication(), widgetId);
            List<WeatherRecord> groups = summary_type == 0? getHourGroups() : getRawForecasts();
            // Passing null for the name makes updateWidgetViews read it from the city's JSON file.
            // Without any forecast the widget keeps its previous view.
            if (getWeatherData() != null)
                updateWidgetViews(getApplication(), appWidgetManager, widgetId, groups, getStartTime(), getWeatherData(), null);

        }
    }
}

/*
 * Shows a 1x1 weather tile on the home screen and routes taps on it into the app. onUpdate draws
 * nothing and only schedules background updates. The tile is drawn when a Widget1x1Loader or
 * Widget1x1Updater finishes and passes its forecast to the static updateWidgetView, using the
 * widget id and manager set on that task. updateWidgetView reads the per-id settings saved by
 * Widget1x1ConfigureActivity and attaches a click broadcast whose action is the stored city.
 * onReceive saves that action as "widget_selected_city" and opens MainActivity, and onDeleted
 * removes each deleted widget's settings.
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
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.model.WeatherSnapshot;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.services.UpdateWorkerService;
import pl.telvonix.icm.pogoda.ui.MainActivity;

public class Widget1x1 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The base call comes first, then the update schedule is started or refreshed; the tile
        // itself changes only when one of the two task classes below calls updateWidgetView.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        UpdateWorkerService.scheduleUpdates(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Drops the city, dark-font and view-style keys stored for this id, the same three
            // keys that saveSettings writes.
            Widget1x1ConfigureActivity.clearPrefs(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base receiver must still run, because it routes the system widget broadcasts to
        // onUpdate and onDeleted.
        super.onReceive(context, intent);

        // The tap PendingIntent built in updateWidgetView carries the stored city as its action,
        // so any action outside the system appwidget prefix is taken as a tap. The saved value may
        // be a city name, "CURRENT_LOCATION", or "!not_defined" when no city was configured.
        if (intent.getAction() != null && !intent.getAction().startsWith("android.appwidget.action")) {
            // set the value selected widget city in preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putString("widget_selected_city", intent.getAction());
            prefsEditor.apply();

            Intent activityIntent = new Intent(context, MainActivity.class);
            // The context here is a receiver, not an activity, so the new activity needs its own
            // task.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
    }

    /**
     * Draws a finished CityWeatherTask into one widget. setWidgetId and setAppWidgetManager must be
     * called before the task completes; otherwise the update goes to id 0 with a null manager.
     */
    public static class Widget1x1Loader extends CityWeatherTask {
        private int widgetId;
        private AppWidgetManager manager;

        public void setWidgetId(int widgetId) {
            this.widgetId = widgetId;
        }

        public void setAppWidgetManager(AppWidgetManager manager) {
            this.manager = manager;
        }

        /**
         * Ignores cityName and draws from the task's own getWeatherData and getStartTime.
         */
        protected void renderResult(String cityName) {
            // No forecast and no cached one (e.g. the server has no data for the city): the widget
            // keeps its previous view.
            if (getWeatherData() != null)
                updateWidgetView(getApplication(), manager, widgetId, getStartTime(), getWeatherData());
        }

        @Override
        protected void onPostExecute(Object result) {
            // Casts the task result to String, so a result of another type throws
            // ClassCastException before anything is drawn.
            renderResult((String) result);
        }
    }

    /**
     * Targets the same widget and manager fields as the loader, but draws only when the
     * WeatherLoadTask reports location enabled, a forecast available and non-null data.
     */
    public static class Widget1x1Updater extends WeatherLoadTask {
        private int widgetId;
        private AppWidgetManager manager;

        public void setWidgetId(int widgetId) {
            this.widgetId = widgetId;
        }

        public void setAppWidgetManager(AppWidgetManager manager) {
            this.manager = manager;
        }

        protected void renderResult(String cityName) {
            // If any of the three checks fails, nothing is sent to the manager and the tile keeps
            // its last view.
            if (!isLocationDisabled() && !isForecastUnavailable() && getWeatherData() != null)
                updateWidgetView(getApplication(), manager, widgetId, getStartTime(), getWeatherData());
        }

        @Override
        protected void onPostExecute(Object result) {
            renderResult((String) result);
        }
    }

    /**
     * Rebuilds the whole RemoteViews for one widget from its stored settings and the snapshot at
     * startTime. weatherSnapshot must be non-null and hold at least two sunTimes.
     */
    @SuppressLint("SimpleDateFormat")
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long startTime, WeatherSnapshot weatherSnapshot) {
        // Get widget data
        String cityName = Widget1x1ConfigureActivity.getCityPref(context, appWidgetId);
        // Both settings fall back to their defaults when the id was never configured: false for
        // dark font, 0 (black background) for the style.
        boolean darkFont = Widget1x1ConfigureActivity.getDarkFontPref(context, appWidgetId);
        int viewStyle = Widget1x1ConfigureActivity.getViewStylePref(context, appWidgetId);

        // Create an Intent to launch MainActivity
        final RemoteViews views  = new RemoteViews(context.getPackageName(), R.layout.widget_1x1);
        Intent intent = new Intent(context, Widget1x1.class);
        intent.setAction(cityName);
        // Every widget uses request code 0, but the action is part of intent matching. Widgets
        // with different cities therefore get separate PendingIntents, and widgets with the same
        // city share one.
        views.setOnClickPendingIntent(R.id.widget_root_constraint_layout, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));

        // Formatting time
        Date date = new Date(startTime);
        // Locale.US with "HH:mm" gives 24-hour ASCII digits, for example 14:05 for a startTime at
        // 2:05 PM local time, and this string is what getWeatherDescription receives as the
        // current time.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String currentTimeStr = timeFormat.format(date);

        // Set font color, weather icon and temperature
        int color = Color.WHITE;
        // color stays white unless dark font is set, in which case it becomes colorBlack.
        if (darkFont) {
            views.setTextColor(R.id.widget_1x1_temp_textview, context.getResources().getColor(R.color.colorBlack));
            views.setTextColor(R.id.widget_1x1_hidden_temp_textview, context.getResources().getColor(R.color.colorBlack));
            // The icon colour has to follow the text colour, because renderIcon takes the colour
            // as an argument instead of reading the theme.
            color = context.getResources().getColor(R.color.colorBlack);
        }
        // Every input is sampled at startTime, the same moment that gave currentTimeStr. sunTimes
        // is indexed directly, so an array shorter than two throws ArrayIndexOutOfBoundsException.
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
        // The regular and hidden icon views get the same description, rendered at sizes 45 and 50.
        views.setImageViewBitmap(R.id.widget_1x1_icon_imageview, IconRenderer.renderIcon(context, weatherDesc, 45, color, false));
        views.setImageViewBitmap(R.id.widget_1x1_hidden_icon_imageview, IconRenderer.renderIcon(context, weatherDesc, 50, color, false));
        // The formatted temperature gets a degree sign appended here, and both temperature views
        // get the same text.
        views.setTextViewText(R.id.widget_1x1_temp_textview, UnitFormat.formatTemperature(context, weatherSnapshot.temperature.valueAt(startTime), false) + "°");
        views.setTextViewText(R.id.widget_1x1_hidden_temp_textview, UnitFormat.formatTemperature(context, weatherSnapshot.temperature.valueAt(startTime), false) + "°");


        // Widget style
        if (viewStyle == 0) {
            views.setViewVisibility(R.id.widget_1x1_black_background, View.VISIBLE);
            views.setViewVisibility(R.id.widget_1x1_no_background, View.GONE);
            views.setViewVisibility(R.id.widget_1x1_invisible_background, View.GONE);
        } else if (viewStyle == 1) {
            views.setViewVisibility(R.id.widget_1x1_black_background, View.GONE);
            views.setViewVisibility(R.id.widget_1x1_no_background, View.VISIBLE);
            views.setViewVisibility(R.id.widget_1x1_invisible_background, View.GONE);
        } else  {
            views.setViewVisibility(R.id.widget_1x1_black_background, View.GONE);
            views.setViewVisibility(R.id.widget_1x1_no_background, View.GONE);
            views.setViewVisibility(R.id.widget_1x1_invisible_background, View.VISIBLE);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}

package notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import app.weather.WeatherIcons;

/**
 * Current-weather notification (id 4) whose status-bar icon is the temperature; the weather glyph
 * is drawn as the large icon.
 */
public class WeatherNotificationHelper {

    public static void show(Context context, String title, String text, String icon, double temperature) {
        WeatherNotificationPlainHelper.show(context, title, text, icon, 4, WeatherIcons.iconForTemperature(temperature));
    }

    public static void cancel(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }
}

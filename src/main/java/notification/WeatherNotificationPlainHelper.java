package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.weather.IconRenderer;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.meteo3.ui.StartActivity;

/**
 * Current-weather notification (id 1) without the temperature icon: the app's own status-bar
 * icon, the weather glyph as the large icon.
 */
public class WeatherNotificationPlainHelper {

    public static void show(Context context, String title, String text, String icon) {
        show(context, title, text, icon, 1, R.drawable.ic_stat_forecast);
    }

    /** Both styles: notification id and status-bar icon differ. */
    static void show(Context context, String title, String text, String icon, int id, int smallIcon) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder("current_weather", NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.channel_current_weather)).build());

        Intent intent = new Intent(context, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(id, new NotificationCompat.Builder(context, "current_weather")
                .setSmallIcon(smallIcon)
                .setLargeIcon(IconRenderer.renderIcon(context, icon, 32, Color.WHITE, true))
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    public static void cancel(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }
}

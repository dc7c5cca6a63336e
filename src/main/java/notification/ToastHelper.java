package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.meteo3.ui.StartActivity;

/**
 * The weather-alert message: title "<alert title> <city>", the warnings as its text. A tap opens
 * the app.
 */
public class ToastHelper {

    public static void show(Context context, String title, String content) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder("weather_alerts", NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(R.string.channel_weather_alerts)).build());

        Intent intent = new Intent(context, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(3, new NotificationCompat.Builder(context, "weather_alerts")
                .setSmallIcon(R.drawable.ic_stat_forecast)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }
}

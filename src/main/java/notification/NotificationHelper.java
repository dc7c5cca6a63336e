package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.meteo3.ui.StartActivity;

/**
 * Push messages and the notification WorkManager shows while the expedited update runs as a
 * foreground service.
 */
public class NotificationHelper {

    /**
     * "OPEN_APP" opens the app; any other target is opened as a URL.
     */
    public static void showMessage(Context context, String title, String body, String target) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder("messages", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.channel_messages)).build());

        Intent intent = target.equals("OPEN_APP")
                ? new Intent(context, StartActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification notification = new NotificationCompat.Builder(context, "messages")
                .setSmallIcon(R.drawable.ic_stat_forecast)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        manager.notify(2, notification);
    }

    public static Notification buildForegroundNotification(Context context) {
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder("updates", NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.channel_updates)).build());

        return new NotificationCompat.Builder(context, "updates")
                .setSmallIcon(R.drawable.ic_stat_forecast)
                .setContentTitle(context.getString(R.string.notification_updating))
                .setOngoing(true)
                .build();
    }
}

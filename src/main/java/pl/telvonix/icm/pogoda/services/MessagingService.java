/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications through
 * NotificationHelper.showMessage, forwarding the title, the body and an optional link from the
 * data payload.
 */
package pl.telvonix.icm.pogoda.services;

import androidx.annotation.NonNull;

import notification.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Data-only messages have no notification part, so they are dropped here and nothing is
        // shown.
        if (remoteMessage.getNotification() != null) {
            // The fourth argument is the data payload's "url" value when that key exists,
            // otherwise the string "OPEN_APP"; for example, a payload holding url=x passes x, and
            // an empty payload passes "OPEN_APP".
            NotificationHelper.showMessage(
                    this,
                    remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(),
                    !remoteMessage.getData().isEmpty() && remoteMessage.getData().containsKey("url") ? remoteMessage.getData().get("url") : "OPEN_APP"
            );
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }
}

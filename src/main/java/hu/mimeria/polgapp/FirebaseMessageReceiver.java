/*
 * Takes each message's title and body, makes sure the channel exists, and posts the message as a
 * notification with a new id.
 */
package hu.mimeria.polgapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the pushed messages while OptionsActivity leaves it enabled and shows each one as a
 * notification: its notification part, or else its title and body data.
 */
public class FirebaseMessageReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        // A notification part overrides both data values, even where its own title or body is
        // null.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android 8 on. Creating one that already exists leaves it as it
            // is, so doing this for every message changes nothing.
            manager.createNotificationChannel(new NotificationChannel("polgapp", "Értesítések", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is the current time cut to an int, so messages arriving at different milliseconds
        // stack instead of replacing each other.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, "polgapp")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .build());
    }
}

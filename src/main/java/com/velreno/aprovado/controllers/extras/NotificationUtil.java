/*
 * On API 26 and above, it creates the app's single notification channel with default importance,
 * vibration and public lock-screen visibility. It returns the channel id, which callers use when
 * building notifications.
 */
package com.velreno.aprovado.controllers.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Small helper class to manage notification channel.
 *
 */
public class NotificationUtil {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String createNotificationChannel(Context context) {
        // The id is fixed, so every call targets the same channel. Creating a channel that already
        // exists only updates its name and description and keeps the user's settings.
        String CHANNEL_ID = "1";
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID,
                        "getChannelName()",
                        NotificationManager.IMPORTANCE_DEFAULT);

        notificationChannel.setDescription("getChannelDescription()");
        notificationChannel.enableVibration(true);
        // Public visibility shows the full notification content on the lock screen.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);

        return CHANNEL_ID;
    }
}

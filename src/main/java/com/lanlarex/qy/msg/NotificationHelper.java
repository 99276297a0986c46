/*
 * Builds and posts the single local notification used for push messages; tapping it opens
 * MainActivity. The channel is created on every call, before posting. One shared instance is
 * reached through getInstance, backed by a holder class.
 */
package com.lanlarex.qy.msg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.qy.vicq.R;
import com.lanlarex.qy.main.activity.MainActivity;

public class NotificationHelper {
    /**
     * The JVM initialises Holder on first access, so the instance is created lazily and exactly
     * once.
     */
    public static NotificationHelper getInstance() {
        return Holder.instance;
    }

    private NotificationHelper() {
    }

    public static abstract class Holder {
        private static NotificationHelper instance = new NotificationHelper();
    }

    public void showNotification(Context context, String content) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an equal intent mean every notification shares one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                                    PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id here must match the channel created below, or Android 8 and later will
        // not show the notification.
        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(context,
                    "default_notification_channel_id")
                .setSmallIcon(R.mipmap.push_small_icon)
                .setContentTitle("fcm_message")
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(2)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        NotificationChannel channel = new NotificationChannel("default_notification_channel_id",
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);

        // Because the id is fixed at 0, each new message replaces the previous notification
        // instead of stacking.
        manager.notify(0, notificationBuilder.build());
    }

}

/*
 * Posts high-importance notifications under one fixed channel and one fixed id, so each new
 * notification replaces the one before it.
 */
package com.belredor.smart.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belredor.smart.R;

/**
 * 通知栏提醒 (on Android O and later through its own channel)
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "alarm";
    private static final int NOTIFY_ID = 1;

    private Context context;
    private NotificationManager manager;

    public NotificationUtil(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on. Every construction reuses CHANNEL_ID, so a
            // single channel is kept.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public void sendNotification(String title, String content) {
        // setAutoCancel makes a tap on the notification dismiss it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_msg)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        // The fixed NOTIFY_ID replaces any notification from this class that is still showing.
        manager.notify(NOTIFY_ID, builder.build());
    }
}

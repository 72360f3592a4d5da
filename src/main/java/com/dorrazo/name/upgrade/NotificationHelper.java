/*
 * Posts a tappable notification that opens a URL in whichever app handles ACTION_VIEW for it, and
 * registers its channel at construction on Android 8 and later.
 */
package com.dorrazo.name.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class NotificationHelper {
    private static final String CHANNEL_ID = "upgrade";
    /**
     * Fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists adds no second one, so constructing this
            // helper more than once is fine.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "App更新", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * 显示更新通知，点击后打开apk的下载地址
     */
    public void showNotification(String title, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(url)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}

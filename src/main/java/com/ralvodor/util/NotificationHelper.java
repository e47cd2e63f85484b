/*
 * Both public methods build through builder and post through show, which adds the big-picture
 * style only when a picture is given. The same id is used as the notification id and as the
 * PendingIntent request code. So a second call with that id replaces the shown notification, and
 * FLAG_UPDATE_CURRENT gives the earlier pending intent the new extras.
 */
package com.ralvodor.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

/** Shows the app's notifications; a tap opens the given intent's screen. */
public class NotificationHelper {
    private static final String CHANNEL = "push";
    private static NotificationHelper instance;
    private final Context context;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        // A new helper is made only when the application context differs from the one held;
        // otherwise the first instance is reused.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public void showNotification(int id, String title, String text, Intent intent) {
        show(id, builder(id, title, text, intent), null);
    }

    /** A notification with a big picture. */
    public void showImageNotification(int id, String title, String text, Bitmap picture, Intent intent) {
        show(id, builder(id, title, text, intent).setLargeIcon(picture), picture);
    }

    private Notification.Builder builder(int id, String title, String text, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists adds no second channel; the system
            // updates the existing one's name, which here becomes the latest title.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL);
        } else {
            b = new Notification.Builder(context);
        }
        // This changes the caller's own intent. The activity is started from the notification,
        // outside any task of the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE exists from API 23, and Android 12 (API 31) requires a pending intent to
        // state its mutability.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return b.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text)
                .setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
    }

    private void show(int id, Notification.Builder b, Bitmap picture) {
        if (picture != null) {
            b.setStyle(new Notification.BigPictureStyle().bigPicture(picture));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, b.build());
    }
}

/*
 * Shows a notification when the broadcast arrives. The id and the message come from the intent
 * extras, and the title is the app's label. On Android O and later, a default-importance channel
 * is created first, because the builder there must be tied to a channel id.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarm that AppActivity.push schedules and shows its message as a notification
 * under the same id.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the extra the id is 0, so every such broadcast shares one notification slot.
        int id = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        // Posting with an id that is already shown replaces that notification rather than adding a
        // second one.
        manager.notify(id, builder.build());
    }
}

/*
 * Lets WearableApplication know when the media notification is removed. NotificationHelper
 * attaches createDeleteIntent as the notification's delete intent. When the system sends that
 * broadcast, onReceive checks the action and calls onNotificationDeleted on the application
 * object.
 */
package com.belberio.equalizerplus.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.WearableApplication;

public class DeleteNotificationReceiver extends BroadcastReceiver {

    private static final String ACTION_NOTIFICATION_DELETED = "NotificationReceiver.Action.ACTION_NOTIFICATION_DELETED";

    public static PendingIntent createDeleteIntent(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        Intent intent = new Intent(context, DeleteNotificationReceiver.class);
        intent.setAction(ACTION_NOTIFICATION_DELETED);

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls return the same
        // PendingIntent, updated in place.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ACTION_NOTIFICATION_DELETED.equals(intent.getAction())) {
            // The cast requires the application object to be a WearableApplication; otherwise it
            // throws ClassCastException.
            WearableApplication app = (WearableApplication) context.getApplicationContext();
            app.onNotificationDeleted();
        }
    }
}

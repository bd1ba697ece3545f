/*
 * Posts or removes one notification under the fixed id 753, depending on the broadcast's extras.
 * With the cancel flag it cancels that id; otherwise it takes a builder from the EndPushManager
 * singleton, adds a tap action opening HomeActivity and an icon, then posts it.
 */
package com.belberio.equalizerplus.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.belberio.android.sdk.end.push.EndPushManager;
import com.belberio.equalizerplusforandroidpro.R;

public class EndPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context is skipped because the service lookup and PendingIntent both need one.
        if (context != null) {
            handleEndPushIntent(context, intent);
        }
    }

    /**
     * Either cancels the current end-push notification or shows a new one that opens the home screen.
     */
    private void handleEndPushIntent(Context context, Intent intent) {
        // The flag defaults to false, so an intent without the extra posts a notification.
        if (intent.getBooleanExtra("cancel_current_notification", false)) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(753);
        } else {
            NotificationCompat.Builder msgBuilder = EndPushManager.getInstance().getNotificationBuilder();
            // When the manager returns no builder, nothing is shown.
            if (msgBuilder != null) {
                Intent homeIntent = new Intent().setClassName(context, "com.belberio.equalizerplus.activities.HomeActivity");
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The action string marks launches coming from this notification.
                homeIntent.setAction("push_end_action_open");
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, homeIntent, 0);
                msgBuilder.setContentIntent(contentIntent);
                msgBuilder.setSmallIcon(R.drawable.ic_equalizer_normal);
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                // Reusing id 753 replaces any notification already shown under it, so at most one
                // appears.
                notificationManagerCompat.notify(753, msgBuilder.build());
            }
        }
    }
}

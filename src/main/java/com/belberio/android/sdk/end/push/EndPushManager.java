package com.belberio.android.sdk.end.push;

import android.support.v4.app.NotificationCompat;

/**
 * Keeps the notification of the end push (the message shown once a session is over) until its
 * receiver shows it. There is none until one is prepared.
 */
public final class EndPushManager {

    private static final EndPushManager instance = new EndPushManager();

    private NotificationCompat.Builder notificationBuilder;

    private EndPushManager() {
    }

    public static EndPushManager getInstance() {
        return instance;
    }

    /**
     * @return the prepared notification, or {@code null} when there is none
     */
    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    public void setNotificationBuilder(NotificationCompat.Builder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
    }
}

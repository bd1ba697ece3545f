package com.belberio.equalizerplus;

import android.app.Application;
import android.media.VolumeProvider;
import android.media.session.MediaSession;

/**
 * Holds one media session for the whole process. Its transport and volume events are passed on as
 * player commands through WearableService.
 */
public class WearableApplication extends Application {
    private MediaSession mediaSession;

    /**
     * Builds the session on the first call, and again after releaseMediaSession has cleared it.
     */
    public MediaSession getMediaSession() {
        if (mediaSession == null) {
            createMediaSession();
        }

        return mediaSession;
    }

    /**
     * Releases the media session.
     */
    public void releaseMediaSession() {
        // Precondition: a session must exist, since the field is used without a null check.
        mediaSession.release();
        // Clearing the field lets the next getMediaSession build a new session.
        mediaSession = null;
    }

    /**
     * Called by WearableService once the phone has removed its playback state and the notification
     * is dismissed: the session behind the notification is released.
     */
    public void onPlaybackStateDeleted() {
        onNotificationDeleted();
    }

    /**
     * Called by DeleteNotificationReceiver when the user dismisses the notification: the session
     * behind it is released, if one is held.
     */
    public void onNotificationDeleted() {
        if (mediaSession != null) {
            releaseMediaSession();
        }
    }


    /**
     * Creates the media session.
     */
    private void createMediaSession() {
        mediaSession = new MediaSession(this, "wearableMediaSession");

        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The session receives media buttons and transport controls only while active.
        mediaSession.setActive(true);

        // Handle transport controls
        mediaSession.setCallback(new MediaSessionCallback(this));

        // Handle volume. With relative control and a max and current volume of 0, no local volume
        // is kept.
        mediaSession.setPlaybackToRemote(new VolumeCallback(this, VolumeProvider.VOLUME_CONTROL_RELATIVE, 0, 0));
    }

}

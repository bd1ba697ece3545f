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
     * Creates the media session.
     */
    private void createMediaSession() {
        mediaSession = new MediaSession(this, "wearableMediaSession");

        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The session receives media buttons and transport controls only while active.
        mediaSession.setActive(true);

        // Handle transport controls
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                WearableService.sendCommand(getApplicationContext(), WearableService.PLAYER_COMMAND_PLAY);
            }

            @Override
            public void onPause() {
                WearableService.sendCommand(getApplicationContext(), WearableService.PLAYER_COMMAND_PAUSE);
            }

            @Override
            public void onSkipToNext() {
                WearableService.sendCommand(getApplicationContext(), WearableService.PLAYER_COMMAND_SKIP_TO_NEXT);
            }

            @Override
            public void onSkipToPrevious() {
                WearableService.sendCommand(getApplicationContext(), WearableService.PLAYER_COMMAND_SKIP_TO_PREVIOUS);
            }
        });

        // Handle volume
        mediaSession.setPlaybackToRemote(new VolumeProvider(VolumeProvider.VOLUME_CONTROL_RELATIVE, 0, 0) {
            @Override
            public void onAdjustVolume(int direction) {
                super.onAdjustVolume(direction);

                // Only steps of -1 and +1 are passed on. A direction of 0 sends nothing. With
                // relative control and a max and current volume of 0, no local volume is kept.
                if (direction == -1) {
                    WearableService.sendCommand(getApplicationContext(), WearableService.PLAYER_COMMAND_VOLUME_DOWN);
                } else if (direction == +1) {
                    WearableService.sendCommand(getApplicationContext(), WearableService.PLAYER_COMMAND_VOLUME_UP);
                }
            }
        });
    }

}

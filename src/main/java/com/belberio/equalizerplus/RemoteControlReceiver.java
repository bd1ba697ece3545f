/*
 * Turns media-button broadcasts into playback commands on the shared PlayerManager. onReceive
 * forwards only ACTION_MEDIA_BUTTON intents to handleMediaKey, which reads the KeyEvent, acts only
 * on key-down events and returns whether it handled the key code. A static timestamp, shared by
 * every call and receiver instance, lets a play/pause press within 500 ms of the previous key-down
 * skip to the next track while playback is stopped.
 */
package com.belberio.equalizerplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * Time of the previous key-down in milliseconds. Starting at 0 makes the difference huge, so
     * the first press is never a double tap.
     */
    private static long lastKeyTime = 0L;

    public static boolean handleMediaKey(Intent intent) {
        PlayerManager playerManager = PlayerManager.requireInstance();
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // A second press within 500 ms counts as a double tap.
        boolean doubleTapDetected = (System.currentTimeMillis() - lastKeyTime) < 500L;
        // Updated for every key-down, including codes the switch ignores, so any key pressed
        // within 500 ms before a play/pause counts toward a double tap.
        lastKeyTime = System.currentTimeMillis();

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                // While playing, a press always pauses, whatever its timing; only when playback is
                // stopped does a quick second press skip ahead instead of resuming.
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                } else if (doubleTapDetected) {
                    playerManager.skipNext();
                } else {
                    playerManager.startCurrentTrack();
                }
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                if (!playerManager.isPlaying()) {
                    playerManager.startCurrentTrack();
                }
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                playerManager.pause();
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_STOP: {
                playerManager.stopPlayback();
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                playerManager.skipPrevious();
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                playerManager.skipNext();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            handleMediaKey(intent);
        }
    }

}

package com.belberio.equalizerplus.lockscreen;

import android.media.AudioManager;

/**
 * Registers a remote control with the AudioManager, which shows it on the lock screen.
 */
public class RemoteControlHelper {

    @SuppressWarnings("deprecation")
    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
        audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }
}

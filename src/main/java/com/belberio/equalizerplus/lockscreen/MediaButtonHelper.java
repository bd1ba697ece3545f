package com.belberio.equalizerplus.lockscreen;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver of the media buttons (headset, lock screen) with the AudioManager.
 */
public class MediaButtonHelper {

    /**
     * The receiver then gets the ACTION_MEDIA_BUTTON intents.
     */
    @SuppressWarnings("deprecation")
    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    @SuppressWarnings("deprecation")
    public static void unregisterMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}

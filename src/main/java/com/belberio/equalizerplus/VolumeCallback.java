/*
 * Acts as the remote volume provider for a media session. The constructor passes the control type,
 * maximum volume and current volume to VolumeProvider, and each raise or lower request becomes a
 * volumeUp or volumeDown player command for the peer.
 */
package com.belberio.equalizerplus;

import android.media.AudioManager;
import android.media.VolumeProvider;

class VolumeCallback extends VolumeProvider
{
    final WearableApplication app;


    VolumeCallback(WearableApplication app, int volumeControl, int maxVolume, int currentVolume)
    {
        super(volumeControl, maxVolume, currentVolume);
        this.app = app;
    }

    @Override
    public void onAdjustVolume(int direction)
    {
        super.onAdjustVolume(direction);
        // Only ADJUST_LOWER and ADJUST_RAISE send a command. ADJUST_SAME sends nothing.
        if (direction == AudioManager.ADJUST_LOWER) {
            WearableService.sendPlayerCommand(app.getApplicationContext(), "volumeDown");
        }
        else if (direction == AudioManager.ADJUST_RAISE) {
            WearableService.sendPlayerCommand(app.getApplicationContext(), "volumeUp");
        }
    }
}

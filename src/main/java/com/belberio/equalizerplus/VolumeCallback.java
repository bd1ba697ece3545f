package com.belberio.equalizerplus;

import android.media.VolumeProvider;

/**
 * Forwards volume steps as "volumeDown" or "volumeUp" commands. The local current volume is never
 * changed here.
 */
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
        // Only -1 and 1 send a command. A direction of 0 sends nothing.
        if (direction == -1) {
            WearableService.sendPlayerCommand(app.getApplicationContext(), "volumeDown");
        }
        else if (direction == 1) {
            WearableService.sendPlayerCommand(app.getApplicationContext(), "volumeUp");
        }
    }
}

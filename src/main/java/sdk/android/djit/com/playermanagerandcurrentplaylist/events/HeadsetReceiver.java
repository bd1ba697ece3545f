/*
 * Pauses the shared player on a headset unplug broadcast, or when a bluetooth device disconnects
 * or asks to disconnect.
 */
package sdk.android.djit.com.playermanagerandcurrentplaylist.events;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Pauses the player when the headset is unplugged or a bluetooth device disconnects.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The plug broadcast carries state 0 for unplugged. A missing extra defaults to 1 and
        // reads as plugged, so that broadcast does not pause.
        final boolean unplugged = Intent.ACTION_HEADSET_PLUG.equals(action) && intent.getIntExtra("state", 1) == 0;
        if (unplugged || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                || BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            PlayerManager.requireInstance().pause();
        }
    }
}

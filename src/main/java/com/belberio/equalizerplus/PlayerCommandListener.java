package com.belberio.equalizerplus;

import android.util.Log;

import com.google.android.gms.common.api.z;
import com.google.android.gms.wearable.s;

/**
 * Result handler for a player command message. It only logs failures and never retries.
 */
class PlayerCommandListener
        implements z<s>
{
    final WearableService service;
    final String command;


    PlayerCommandListener(WearableService service, String command)
    {
        this.service = service;
        this.command = command;
    }

    @Override
    public void a(s sendMessageResult)
    {
        // A false result from b().e() is treated as a failed send.
        if (!sendMessageResult.b().e()) {
            Log.e("DataLayerListener", "sendPlayerCommand(" + command + ") failed");
        }
    }
}

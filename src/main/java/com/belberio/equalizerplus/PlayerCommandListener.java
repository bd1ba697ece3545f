/*
 * Receives the outcome of one player command message sent by WearableService. It logs an error
 * naming the command when the send did not succeed. A successful send produces no output.
 */
package com.belberio.equalizerplus;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

class PlayerCommandListener
        implements ResultCallback<MessageApi.SendMessageResult>
{
    final WearableService service;
    final String command;


    PlayerCommandListener(WearableService service, String command)
    {
        this.service = service;
        // The command is kept only so the error log can name it.
        this.command = command;
    }

    @Override
    public void onResult(MessageApi.SendMessageResult sendMessageResult)
    {
        // A false result from getStatus().isSuccess() is treated as a failed send.
        if (!sendMessageResult.getStatus().isSuccess()) {
            Log.e("DataLayerListener", "sendPlayerCommand(" + command + ") failed");
        }
    }
}

/*
 * Receives the outcome of one preset selection message sent by WearableService. It logs an error
 * naming the preset id when the send did not succeed. A successful send produces no output.
 */
package com.belberio.equalizerplus;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

class PresetSelectionListener
        implements ResultCallback<MessageApi.SendMessageResult>
{
    final WearableService service;
    final long presetId;


    PresetSelectionListener(WearableService service, long presetId)
    {
        this.service = service;
        // The id is kept only so the error log can name the preset.
        this.presetId = presetId;
    }

    @Override
    public void onResult(MessageApi.SendMessageResult sendMessageResult)
    {
        // A false result from getStatus().isSuccess() is treated as a failed send.
        if (!sendMessageResult.getStatus().isSuccess()) {
            Log.e("DataLayerListener", "sendEqualizerPresetSelection(" + presetId + ") failed");
        }
    }
}

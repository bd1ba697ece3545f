package com.belberio.equalizerplus;

import android.util.Log;

import com.google.android.gms.common.api.z;
import com.google.android.gms.wearable.s;

/**
 * Result handler for a preset selection message. It only logs failures and never retries.
 */
class PresetSelectionListener
        implements z<s>
{
    final WearableService service;
    final long presetId;


    PresetSelectionListener(WearableService service, long presetId)
    {
        this.service = service;
        this.presetId = presetId;
    }

    @Override
    public void a(s sendMessageResult)
    {
        // A false result from b().e() is treated as a failed send.
        if (!sendMessageResult.b().e()) {
            Log.e("DataLayerListener", "sendEqualizerPresetSelection(" + presetId + ") failed");
        }
    }
}

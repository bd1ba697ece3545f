/*
 * Handles the one-time read of every stored data item that onConnected requests, so the screen
 * starts from the current state instead of waiting for a change event. Each item is routed by its
 * URI path, as in EqualizerActivity.handleDataItem: preset data goes to applyPresetData and
 * playback state to loadPlaybackState. Items with any other path are ignored.
 */
package com.belberio.equalizerplus.equalizer;

import android.net.Uri;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

class DataItemCallback implements ResultCallback<DataItemBuffer> {

    final EqualizerActivity activity;

    DataItemCallback(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(DataItemBuffer dataItemResult) {
        // Items are read only when dataItemResult.getStatus().isSuccess() holds.
        if (dataItemResult.getStatus().isSuccess()) {
            for (DataItem event : dataItemResult) {
                Uri uri = event.getUri();

                DataMap dataMap = DataMapItem.fromDataItem(event).getDataMap();
                if ("/equalizer-presets".equals(uri.getPath())) {
                    activity.applyPresetData(dataMap);
                } else if ("/playback-state".equals(uri.getPath())) {
                    activity.loadPlaybackState(dataMap);
                }
            }
        }

        // The buffer is released on success and on failure alike, and items taken from it must not
        // be used after this call.
        dataItemResult.release();
    }
}

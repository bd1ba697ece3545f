package com.belberio.equalizerplus.equalizer;

import android.net.Uri;

import com.google.android.gms.common.api.z;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.n;
import com.google.android.gms.wearable.o;
import com.google.android.gms.wearable.p;

class DataItemCallback implements z<n> {

    final EqualizerActivity activity;

    DataItemCallback(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(n dataItemResult) {
        // Items are read only when dataItemResult.b().e() holds.
        if (dataItemResult.b().e()) {
            for (l event : dataItemResult) {
                Uri uri = event.b();

                o dataMap = p.a(event).a();
                if ("/equalizer-presets".equals(uri.getPath())) {
                    activity.applyPresetData(dataMap);
                } else if ("/playback-state".equals(uri.getPath())) {
                    activity.loadPlaybackState(dataMap);
                }
            }
        }

        // Runs on every path, including when the check above fails.
        dataItemResult.a();
    }
}

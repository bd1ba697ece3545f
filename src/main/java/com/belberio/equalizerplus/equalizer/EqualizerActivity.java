package com.belberio.equalizerplus.equalizer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.widget.ImageView;

import com.belberio.equalizerplusforandroidpro.R;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.q;
import com.google.android.gms.wearable.h;
import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.k;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.o;
import com.google.android.gms.wearable.p;
import com.google.android.gms.wearable.y;

/**
 * Shows the equalizer preset list and a cover background, both built from data items at
 * /equalizer-presets and /playback-state.
 */
public class EqualizerActivity extends Activity implements q, h {

    private WearableListView presetList;
    ImageView backgroundImage;
    PresetAdapter presetAdapter;

    n apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        backgroundImage = (ImageView) findViewById(R.id.activity_equalizer_background);
        presetList = (WearableListView) findViewById(R.id.activity_equalizer_wearable_list_view);
        presetAdapter = new PresetAdapter(this);
        presetList.setAdapter(presetAdapter);
        presetList.setClickListener(new PresetClickListener(this));

        apiClient = new com.google.android.gms.common.api.o(this)
                .a(y.l)
                .a(this)
                .b();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connect the API client unless it is already connecting or connected.
        if (!apiClient.e() && !apiClient.d()) {
            apiClient.b();
        }
    }

    @Override
    protected void onStop() {
        if (apiClient.d()) {
            apiClient.c();
            y.a.b(apiClient, this);
        }
        super.onStop();
    }

    @Override
    public void a(Bundle connectionHint) {
        // Existing items are fetched here and handled by DataItemCallback, which handles the same
        // two paths as handleDataItem.
        y.a.a(this.apiClient, this);

        y.a.a(apiClient)
                .a(new DataItemCallback(this));
    }

    @Override
    public void a(int cause) {
        Log.w("EqualizerActivity", "connection suspended: " + cause);
    }

    @Override
    public void a(k dataEvents) {
        // Only event types 1 and 2 are handled. Other types are skipped.
        for (j d : dataEvents) {
            l item = d.b();
            Uri uri = item.b();

            o dataMap = p.a(item).a();
            switch (d.c()) {
                case 1: {
                    // data item changed
                    handleDataItem(uri, dataMap);
                    break;
                }
                case 2: {
                    // data item deleted
                    handleDataDeleted(uri);
                    break;
                }
            }
        }
    }

    private void handleDataItem(Uri uri, o dataMap) {
        String path = uri.getPath();

        // Paths are matched exactly. Any other path is ignored.
        if ("/equalizer-presets".equals(path)) {
            applyPresetData(dataMap);
        } else if ("/playback-state".equals(path)) {
            loadPlaybackState(dataMap);
        }
    }

    private void handleDataDeleted(Uri uri) {
    }

    void loadPlaybackState(o dataMap) {
        // Each playback-state item starts its own thread. CoverLoader posts the result back to the
        // view.
        new Thread(new CoverLoader(this, dataMap)).start();
    }

    /**
     * Also called from DataItemCallback. A null map throws.
     */
    final void applyPresetData(o dataMap) {
        if(dataMap == null) {
            throw new IllegalArgumentException("Data map cannot be null.");
        }

        // update adapter content.
        String[] presetNames = dataMap.g("presetNames");
        // presetNames and presetIds must have equal lengths, or setPresets throws.
        long[] presetIds = dataMap.f("presetIds");
        long selectedPresetId = dataMap.c("selectedPresetId");

        presetAdapter.setPresets(presetNames, presetIds, selectedPresetId);

        // invalidate list.
        presetList.postOnAnimation(new PresetApplier(this));
    }
}

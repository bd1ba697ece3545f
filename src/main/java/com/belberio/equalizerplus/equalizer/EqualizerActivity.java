/*
 * Wear screen that lists equalizer presets over a background showing the current cover. onCreate
 * wires the list to its PresetAdapter and PresetClickListener and builds a GoogleApiClient for the
 * Wearable API. onStart connects it, and onStop disconnects it and removes the data listener. Once
 * connected, the activity registers for data changes and reads all stored items once through
 * DataItemCallback; both routes send "/equalizer-presets" data to applyPresetData and
 * "/playback-state" data to loadPlaybackState. The adapter, background view and client are
 * package-private so the helper Runnables and callbacks in this package can reach them.
 */
package com.belberio.equalizerplus.equalizer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.widget.ImageView;

import com.belberio.equalizerplusforandroidpro.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

public class EqualizerActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, DataApi.DataListener {

    private WearableListView presetList;
    ImageView backgroundImage;
    PresetAdapter presetAdapter;

    GoogleApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        backgroundImage = findViewById(R.id.activity_equalizer_background);
        presetList = findViewById(R.id.activity_equalizer_wearable_list_view);
        presetAdapter = new PresetAdapter(this);
        presetList.setAdapter(presetAdapter);
        presetList.setClickListener(new PresetClickListener(this));

        // Only connection callbacks are registered here; listener setup and the first data read
        // wait until onConnected.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connect the API client unless it is already connecting or connected.
        if (!apiClient.isConnecting() && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Teardown happens only for a connected client; a stop while the client is still
        // connecting leaves it as it is.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
            Wearable.DataApi.removeListener(apiClient, this);
        }
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Registering for changes and then reading every stored item covers both the present state
        // and later updates, and both reach the same handlers.
        Wearable.DataApi.addListener(this.apiClient, this);

        Wearable.DataApi.getDataItems(apiClient)
                .setResultCallback(new DataItemCallback(this));
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Suspension is only logged; no listener or view state is touched.
        Log.w("EqualizerActivity", "connection suspended: " + cause);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Only changed and deleted items are handled. Other types are skipped.
        for (DataEvent d : dataEvents) {
            DataItem item = d.getDataItem();
            Uri uri = item.getUri();

            DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
            switch (d.getType()) {
                case DataEvent.TYPE_CHANGED: {
                    // data item changed
                    handleDataItem(uri, dataMap);
                    break;
                }
                case DataEvent.TYPE_DELETED: {
                    // data item deleted
                    handleDataDeleted(uri);
                    break;
                }
            }
        }
    }

    /**
     * Paths other than the two known ones are ignored.
     */
    private void handleDataItem(Uri uri, DataMap dataMap) {
        String path = uri.getPath();

        if ("/equalizer-presets".equals(path)) {
            applyPresetData(dataMap);
        } else if ("/playback-state".equals(path)) {
            loadPlaybackState(dataMap);
        }
    }

    private void handleDataDeleted(Uri uri) {
    }

    /**
     * Each call starts its own thread so the asset load stays off the calling thread; the image
     * arrives later through the view's post queue.
     */
    void loadPlaybackState(DataMap dataMap) {
        new Thread(new CoverLoader(this, dataMap)).start();
    }

    final void applyPresetData(DataMap dataMap) {
        // A null map is rejected before any change to the adapter.
        if(dataMap == null) {
            throw new IllegalArgumentException("Data map cannot be null.");
        }

        // update adapter content.
        String[] presetNames = dataMap.getStringArray("presetNames");
        long[] presetIds = dataMap.getLongArray("presetIds");
        long selectedPresetId = dataMap.getLong("selectedPresetId");

        // setPresets validates the arrays and copies them; if either array comes back null from
        // the map, it throws and the list keeps its old rows. The list itself is told only on the
        // next animation frame, when PresetApplier calls notifyDataSetChanged.
        presetAdapter.setPresets(presetNames, presetIds, selectedPresetId);

        // invalidate list.
        presetList.postOnAnimation(new PresetApplier(this));
    }
}

package com.belberio.equalizerplus.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.belberio.equalizerplus.effects.equalizer.Preset;
import com.belberio.equalizerplus.effects.equalizer.PresetFactory;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's side of the data layer for the watch's runs: puts the playback state and the preset
 * list (the built-in presets, ids 100 on, Flat selected) as the phone's sync does,.
 */
public final class WearPhoneSide {

    public static GoogleApiClient client(Context context) {
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        client.blockingConnect(5, TimeUnit.SECONDS);
        return client;
    }

    public static void putState(Context context) {
        GoogleApiClient client = client(context);
        List<Preset> presets = PresetFactory.createDefaultPresets();
        String[] names = new String[presets.size()];
        long[] ids = new long[presets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = presets.get(i).getName();
            ids[i] = 100 + i;
        }
        PutDataMapRequest request = PutDataMapRequest.create("/equalizer-presets");
        request.getDataMap().putStringArray("presetNames", names);
        request.getDataMap().putLongArray("presetIds", ids);
        request.getDataMap().putLong("selectedPresetId", 104);
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest());

        request = PutDataMapRequest.create("/playback-state");
        DataMap state = request.getDataMap();
        state.putString("title", "Blue Morning");
        state.putString("artist", "The Testers");
        state.putString("album", "First Light");
        state.putBoolean("isPlaying", true);
        Bitmap cover = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        state.putAsset("cover", Asset.createFromBytes(png.toByteArray()));
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
    }

    /** Runs what the main thread has queued, and waits for the cover loader's thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

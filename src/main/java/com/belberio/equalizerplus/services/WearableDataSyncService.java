package com.belberio.equalizerplus.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.e_2;

import app.cache.CoverCache;
import app.model.Track;

import b.a.a.r.a_2;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.google.android.gms.common.api.f_2;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.h;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.m;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Service handling asynchronous work requests on a separate thread,
 * used to sync playback state and equalizer presets with wearables.
 */
public class WearableDataSyncService extends e_2 {

    private static final String ACTION_INVALIDATE_PLAYBACK_STATE = "WearableDataSyncService.Action.ACTION_INVALIDATE_PLAYBACK_STATE";
    private static final String ACTION_INVALIDATE_EQUALIZER_PRESETS = "WearableDataSyncService.Action.ACTION_INVALIDATE_EQUALIZER_PRESETS";
    private static final String ACTION_REMOVE_PLAYBACK_STATE = "WearableDataSyncService.Action.ACTION_REMOVE_PLAYBACK_STATE";

    @SuppressWarnings("NullableProblems")
    private EqualizerManager presetRepository;

    @SuppressWarnings("NullableProblems")
    private f_2 apiClient;

    /**
     * PNG is lossless, so the quality argument of 100 is ignored.
     */
    private static Asset toAsset(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.J(byteStream.toByteArray());
    }

    public static void requestInvalidateEqualizerPresets(Context context) {
        enqueueWork(context, ACTION_INVALIDATE_EQUALIZER_PRESETS);
    }

    private void sendEqualizerPresets() {
        EqualizerPreset selectedPreset = presetRepository.getDefaultPreset();
        List<EqualizerPreset> presets = presetRepository.getPresets();
        int presetCount = presets.size();

        // These are parallel arrays: index i names and identifies the same preset. An empty list
        // sends empty arrays.
        String[] presetNames = new String[presetCount];
        long[] presetIds = new long[presetCount];
        for (int i = 0; i < presetCount; i++) {
            EqualizerPreset preset = presets.get(i);
            presetNames[i] = preset.getName();
            presetIds[i] = preset.getId();
        }

        l request = l.b("/equalizer-presets");
        h dataMap = request.c();
        dataMap.i("presetNames", presetNames);
        dataMap.g("presetIds", presetIds);
        // The selected id comes from getDefaultPreset.
        dataMap.f("selectedPresetId", selectedPreset.getId());

        putDataRequest(request);
    }

    public static void requestInvalidatePlaybackState(Context context) {
        enqueueWork(context, ACTION_INVALIDATE_PLAYBACK_STATE);
    }

    private void sendPlaybackState() {
        // Cover edge in pixels requested from the loader, giving 400 x 400.
        final int WIDTH_COVER = 400;

        PlayerManager playerManager = PlayerManager.requireInstance();
        final Track track = playerManager.getCurrentTrack();
        // With no current track nothing is sent, so the last state stays on the wearable until
        // removePlaybackState runs.
        if (track == null) {
            return;
        }

        l request = l.b("/playback-state");
        h dataMap = request.c();

        dataMap.h("title", track.getTitle());
        dataMap.h("artist", track.getArtist());
        dataMap.h("album", track.getAlbum());
        dataMap.e("isPlaying", playerManager.isPlaying());

        // try to send cover as an asset.
        String coverUrl = CoverCache.getCover(track);
        // The two branches are exclusive, so each call sends exactly one request.
        if (coverUrl == null) {
            dataMap.j("cover");
            putDataRequest(request);
        }

        if (coverUrl != null) {
            a_2<Bitmap> futureTarget = b.a.a.g.v(this)
                    .r(coverUrl)
                    .X()
                    .t(WIDTH_COVER, WIDTH_COVER);
            // get blocks this work item for up to 2 seconds. Interruption, a load error or a
            // timeout each end in a catch below.
            try {
                // wait for the cover with a timeout.
                final Bitmap bitmap = futureTarget.get(2, TimeUnit.SECONDS);
                if (bitmap != null) {
                    // convert Bitmap to Asset and send it
                    Asset asset = toAsset(bitmap);
                    dataMap.d("cover", asset);
                } else {
                    // remove cover asset
                    dataMap.j("cover");
                }
            } catch (InterruptedException e) {
                Log.e("WearableDataSync", "InterruptedException in handleActionInvalidatePlaybackState.", e);
                // remove cover asset
                dataMap.j("cover");
            } catch (ExecutionException e) {
                Log.e("WearableDataSync", "ExecutionException in handleActionInvalidatePlaybackState.", e);
                // remove cover asset
                dataMap.j("cover");
            } catch (TimeoutException e) {
                Log.e("WearableDataSync", "TimeoutException in handleActionInvalidatePlaybackState.", e);
                // remove cover asset
                dataMap.j("cover");
            } finally {
                // Sent in every case. On any failure "cover" is removed, so an old cover is not
                // paired with new track data.
                putDataRequest(request);

                // and clear the target
                b.a.a.g.g(futureTarget);
            }
        }
    }

    public static void requestRemovePlaybackState(Context context) {
        enqueueWork(context, ACTION_REMOVE_PLAYBACK_STATE);
    }

    private void removePlaybackState() {
        // Waits up to 5 seconds for a connection. If that fails, nothing is removed and nothing is
        // logged.
        if (apiClient.d(5, TimeUnit.SECONDS).N()) {
            // Same path that sendPlaybackState writes, under the wear scheme.
            Uri.Builder builder = new Uri.Builder().scheme("wear").path("/playback-state");
            Uri uri = builder.build();
            m.a
                    .b(apiClient, uri)
                    .c(5, TimeUnit.SECONDS);

            apiClient.g();
        }
    }

    private void putDataRequest(l request) {
        boolean success = false;
        // Waits up to 5 s to connect and up to 5 s for the result, so one call can block about 10
        // s.
        if (apiClient.d(5, TimeUnit.SECONDS).N()) {
            com.google.android.gms.wearable.d_2.a_2 result = (com.google.android.gms.wearable.d_2.a_2) m.a
                    .a(apiClient, request.a())
                    .c(5, TimeUnit.SECONDS);
            // Success requires both a connection and a result status that reports success.
            // Otherwise the error below is logged.
            success = result.y().L();

            apiClient.g();
        }

        if (!success) {
            Log.e("WearableDataSync", "handleActionInvalidateEqualizerPresets failed");
        }
    }

    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 21;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    private static void enqueueWork(Context context, String actionToPerform) {
        // Below API 21, every request is silently dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        Intent intent = new Intent(context, WearableDataSyncService.class);
        intent.setAction(actionToPerform);

        // All three actions share JOB_ID 21 and go through this one queue.
        e_2.d(context,
                 WearableDataSyncService.class,
                 JOB_ID,
                 intent);
    }

    @Override
    protected void g(Intent intent) {
        String action = intent.getAction();
        if (ACTION_INVALIDATE_EQUALIZER_PRESETS.equals(action)) {
            sendEqualizerPresets();
        } else if (ACTION_INVALIDATE_PLAYBACK_STATE.equals(action)) {
            sendPlaybackState();
        } else if (ACTION_REMOVE_PLAYBACK_STATE.equals(action)) {
            removePlaybackState();
        } else {
            // This class only ever enqueues the three actions above.
            throw new IllegalArgumentException("Unsupported action. Found: " + action);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        presetRepository = EqualizerManagerHolder.getInstance(this);
        // One client is built per service instance and reused by every work item.
        apiClient = (new f_2.a_2(this))
                .a(m.m_2)
                .d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

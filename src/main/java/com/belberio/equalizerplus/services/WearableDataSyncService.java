/*
 * Runs wearable sync requests one at a time on a JobIntentService worker thread, so blocking
 * Wearable API calls stay off the main thread. The three static request methods enqueue an intent
 * carrying an action under one job id, and onHandleWork dispatches it to the sender for presets,
 * playback state or removal. Each sender fills a DataMap at a fixed path, and putDataRequest
 * connects with a blocking call, writes, then disconnects again. Below Lollipop every request is
 * dropped before it is queued.
 */
package com.belberio.equalizerplus.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import app.cache.CoverCache;
import app.model.MediaItem;
import app.model.Track;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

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
public class WearableDataSyncService extends JobIntentService {

    private static final String ACTION_INVALIDATE_PLAYBACK_STATE = "WearableDataSyncService.Action.ACTION_INVALIDATE_PLAYBACK_STATE";
    private static final String ACTION_INVALIDATE_EQUALIZER_PRESETS = "WearableDataSyncService.Action.ACTION_INVALIDATE_EQUALIZER_PRESETS";
    private static final String ACTION_REMOVE_PLAYBACK_STATE = "WearableDataSyncService.Action.ACTION_REMOVE_PLAYBACK_STATE";

    /**
     * Set in onCreate from the shared holder and read for presets and the current selection.
     */
    @SuppressWarnings("NullableProblems")
    private EqualizerManager presetRepository;

    /**
     * Built in onCreate but connected only for the duration of each write or delete.
     */
    @SuppressWarnings("NullableProblems")
    private GoogleApiClient apiClient;

    /**
     * PNG is lossless, so the quality argument of 100 has no effect; the whole encoded image is
     * held in memory as the asset bytes.
     */
    private static Asset toAsset(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    public static void requestInvalidateEqualizerPresets(Context context) {
        enqueueWork(context, ACTION_INVALIDATE_EQUALIZER_PRESETS);
    }

    /**
     * Names and ids are parallel arrays, e.g. presets A with id 3 and B with id 7 give names [A,
     * B] and ids [3, 7].
     */
    private void sendEqualizerPresets() {
        EqualizerPreset selectedPreset = presetRepository.getSelectedPreset();
        List<EqualizerPreset> presets = presetRepository.getPresets();
        int presetCount = presets.size();

        String[] presetNames = new String[presetCount];
        long[] presetIds = new long[presetCount];
        for (int i = 0; i < presetCount; i++) {
            EqualizerPreset preset = presets.get(i);
            presetNames[i] = preset.getName();
            presetIds[i] = preset.getId();
        }

        // Writing to the same path replaces the earlier data item at that path.
        PutDataMapRequest request = PutDataMapRequest.create("/equalizer-presets");
        DataMap dataMap = request.getDataMap();
        dataMap.putStringArray("presetNames", presetNames);
        dataMap.putLongArray("presetIds", presetIds);
        // The selected id comes from getSelectedPreset.
        dataMap.putLong("selectedPresetId", selectedPreset.getId());

        putDataRequest(request);
    }

    public static void requestInvalidatePlaybackState(Context context) {
        enqueueWork(context, ACTION_INVALIDATE_PLAYBACK_STATE);
    }

    private void sendPlaybackState() {
        // The cover is requested as a 400 by 400 pixel bitmap.
        final int WIDTH_COVER = 400;

        PlayerManager playerManager = PlayerManager.requireInstance();
        final Track track = playerManager.getCurrentTrack();
        // With no current track nothing is sent, and the item already stored at this path is not
        // removed here.
        if (track == null) {
            return;
        }

        PutDataMapRequest request = PutDataMapRequest.create("/playback-state");
        DataMap dataMap = request.getDataMap();

        dataMap.putString("title", track.getTitle());
        dataMap.putString("artist", track.getArtistName());
        dataMap.putString("album", track.getAlbumName());
        dataMap.putBoolean("isPlaying", playerManager.isPlaying());

        // try to send cover as an asset.
        String coverUrl = track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null;
        // Without a cover the request is sent at once; with one, it is sent from the finally block
        // after the wait.
        if (coverUrl == null) {
            dataMap.remove("cover");
            putDataRequest(request);
        }

        if (coverUrl != null) {
            FutureTarget<Bitmap> futureTarget = Glide.with(this)
                    .load(coverUrl)
                    .asBitmap()
                    .into(WIDTH_COVER, WIDTH_COVER);
            try {
                // wait for the cover with a timeout.
                final Bitmap bitmap = futureTarget.get(2, TimeUnit.SECONDS);
                if (bitmap != null) {
                    // convert Bitmap to Asset and send it
                    Asset asset = toAsset(bitmap);
                    dataMap.putAsset("cover", asset);
                } else {
                    // remove cover asset
                    dataMap.remove("cover");
                }
            } catch (InterruptedException e) {
                Log.e("WearableDataSync", "InterruptedException in handleActionInvalidatePlaybackState.", e);
                // remove cover asset
                dataMap.remove("cover");
            } catch (ExecutionException e) {
                Log.e("WearableDataSync", "ExecutionException in handleActionInvalidatePlaybackState.", e);
                // remove cover asset
                dataMap.remove("cover");
            } catch (TimeoutException e) {
                Log.e("WearableDataSync", "TimeoutException in handleActionInvalidatePlaybackState.", e);
                // remove cover asset
                dataMap.remove("cover");
            } finally {
                // Runs in every outcome, so the text fields and play state are sent even when the
                // cover fails.
                putDataRequest(request);

                // and clear the target
                Glide.clear(futureTarget);
            }
        }
    }

    public static void requestRemovePlaybackState(Context context) {
        enqueueWork(context, ACTION_REMOVE_PLAYBACK_STATE);
    }

    private void removePlaybackState() {
        // Connection and delete each wait up to 5 seconds; the delete result is not checked, and
        // when the connection fails nothing is deleted and nothing is logged.
        if (apiClient.blockingConnect(5, TimeUnit.SECONDS).isSuccess()) {
            Uri.Builder builder = new Uri.Builder().scheme("wear").path("/playback-state");
            Uri uri = builder.build();
            Wearable.DataApi
                    .deleteDataItems(apiClient, uri)
                    .await(5, TimeUnit.SECONDS);

            apiClient.disconnect();
        }
    }

    private void putDataRequest(PutDataMapRequest request) {
        boolean success = false;
        // success stays false when either the connection or the put fails, and both cases log the
        // same message.
        if (apiClient.blockingConnect(5, TimeUnit.SECONDS).isSuccess()) {
            DataApi.DataItemResult result = Wearable.DataApi
                    .putDataItem(apiClient, request.asPutDataRequest())
                    .await(5, TimeUnit.SECONDS);
            success = result.getStatus().isSuccess();

            apiClient.disconnect();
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
        // The version check comes before the null check, so below Lollipop even a null context
        // just returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        Intent intent = new Intent(context, WearableDataSyncService.class);
        intent.setAction(actionToPerform);

        // JobIntentService expects one job id per service class, so every action shares JOB_ID.
        enqueueWork(context,
                 WearableDataSyncService.class,
                 JOB_ID,
                 intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        if (ACTION_INVALIDATE_EQUALIZER_PRESETS.equals(action)) {
            sendEqualizerPresets();
        } else if (ACTION_INVALIDATE_PLAYBACK_STATE.equals(action)) {
            sendPlaybackState();
        } else if (ACTION_REMOVE_PLAYBACK_STATE.equals(action)) {
            removePlaybackState();
        } else {
            // Every intent comes from enqueueWork with one of the three actions; anything else
            // throws.
            throw new IllegalArgumentException("Unsupported action. Found: " + action);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        presetRepository = EqualizerManagerHolder.getInstance(this);
        apiClient = (new GoogleApiClient.Builder(this))
                .addApi(Wearable.API)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

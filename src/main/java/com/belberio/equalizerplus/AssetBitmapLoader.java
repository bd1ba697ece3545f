package com.belberio.equalizerplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Use Wearable data-layer APIs to load {@link Bitmap}s from {@link Asset}s.
 */
public class AssetBitmapLoader
{
    /**
     * The log tag does not match the class name.
     */
    private static String TAG = "WearableApiHelper";


    /**
     * Connect to the wearable API then read the Bitmap stream from the given asset.
     *
     * @param context
     *         A valid {@link Context} instance.
     * @param asset
     *         The asset holding a {@link Bitmap}.
     *
     * @return The asset as a {@link Bitmap}, or null.
     */
    public static Bitmap loadAssetBitmap(Context context, Asset asset)
    {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (asset == null) {
            throw new IllegalArgumentException("Asset cannot be null");
        }

        InputStream assetInputStream = null;
        Bitmap assetBitmap = null;

        // Connect and block until connected or timed out
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        // Blocks the calling thread for up to 30 seconds. Returns null if the connection has not
        // succeeded by then.
        if (!googleApiClient.blockingConnect(30L, TimeUnit.SECONDS).isSuccess()) {
            Log.e(TAG, "Failed to connect to GoogleApiClient.");
            return null;
        }

        // The stream is taken before the client is disconnected. Only the stream is used
        // afterwards.
        DataApi.GetFdForAssetResult assetResult = Wearable.DataApi.getFdForAsset(googleApiClient, asset).await();
        assetInputStream = assetResult.getInputStream();
        googleApiClient.disconnect();

        // A null stream means the asset is unknown, and the method returns null.
        if (assetInputStream == null) {
            Log.w(TAG, "Requested an unknown Asset.");
            return null;
        }

        // Decode the asset into a bitmap
        try {
            assetBitmap = BitmapFactory.decodeStream(assetInputStream);
        } finally {
            closeStream(assetInputStream);
        }

        // decodeStream also returns null for data that is not a decodable image, so callers must
        // handle null in either case.
        return assetBitmap;
    }

    /**
     * Read the {@link Bitmap} stream from the given {@link Asset}.
     *
     * @param googleApiClient
     *         A valid {@link GoogleApiClient}.
     * @param asset
     *         The asset holding a {@link Bitmap}.
     *
     * @return The asset as a {@link Bitmap}, or null.
     */
    public static Bitmap loadAssetBitmap(GoogleApiClient googleApiClient, Asset asset)
    {
        // The caller owns this client. It is never connected or disconnected here.
        if (googleApiClient == null) {
            throw new IllegalArgumentException("Google API client cannot be null");
        }
        if (asset == null) {
            throw new IllegalArgumentException("Asset cannot be null");
        }

        // If isConnected() is false, the method returns null without attempting to connect.
        if (!googleApiClient.isConnected()) {
            return null;
        }

        InputStream assetInputStream = null;
        DataApi.GetFdForAssetResult assetResult = Wearable.DataApi.getFdForAsset(googleApiClient, asset).await();
        assetInputStream = assetResult.getInputStream();

        if (assetInputStream == null) {
            Log.w(TAG, "Requested an unknown Asset.");
            return null;
        }

        // Decode the asset into a bitmap
        try {
            return BitmapFactory.decodeStream(assetInputStream);
        } finally {
            closeStream(assetInputStream);
        }
    }

    private static void closeStream(InputStream inputStream)
    {
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to close asset stream.", e);
        }
    }
}

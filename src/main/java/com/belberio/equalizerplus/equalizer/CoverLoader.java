/*
 * Loads the "cover" asset of a playback-state DataMap into a Bitmap on the thread that
 * loadPlaybackState starts. It then posts a CoverSetter to the background ImageView, so the image
 * is set on that view's UI thread.
 */
package com.belberio.equalizerplus.equalizer;

import android.graphics.Bitmap;

import com.belberio.equalizerplus.AssetBitmapLoader;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;

class CoverLoader implements Runnable {

    final EqualizerActivity activity;
    final DataMap dataMap;

    CoverLoader(EqualizerActivity activity, DataMap dataMap) {
        this.activity = activity;
        this.dataMap = dataMap;
    }

    @Override
    public void run() {
        Asset coverAsset = dataMap.getAsset("cover");
        // Without a cover asset, the background keeps whatever image it already had.
        if(coverAsset != null) {
            Bitmap bmpCover = AssetBitmapLoader.loadAssetBitmap(activity.apiClient, coverAsset);

            // A null bitmap also leaves the background unchanged.
            if (bmpCover != null) {
                activity.backgroundImage.post(new CoverSetter(this, bmpCover));
            }
        }
    }
}

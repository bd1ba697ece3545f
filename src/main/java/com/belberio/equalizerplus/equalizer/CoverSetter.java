/*
 * Runnable that CoverLoader posts to the background ImageView; run puts the loaded bitmap into
 * that view on the view's UI thread.
 */
package com.belberio.equalizerplus.equalizer;

import android.graphics.Bitmap;

class CoverSetter implements Runnable {

    final CoverLoader loader;
    final Bitmap bitmap;

    CoverSetter(CoverLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.activity.backgroundImage.setImageBitmap(bitmap);
    }
}

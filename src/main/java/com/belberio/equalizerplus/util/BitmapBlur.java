package com.belberio.equalizerplus.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs bitmaps, such as the cover shown behind the player.
 */
public final class BitmapBlur {

    /**
     * Glide transformation that scales the image down by {@code sampling} and blurs it with a box
     * blur of {@code radius} pixels.
     */
    public static class BlurTransformation extends BitmapTransformation {

        private final String key;

        private final int radius;

        private final int sampling;

        /**
         * @param context  The context.
         * @param key      The key of the image (its url), part of the cache id.
         * @param radius   The blur radius, in pixels of the scaled down image.
         * @param sampling The factor by which the image is scaled down before the blur.
         */
        public BlurTransformation(Context context, String key, int radius, int sampling) {
            super(context);
            this.key = key;
            this.radius = radius;
            this.sampling = sampling;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = Math.max(1, toTransform.getWidth() / sampling);
            int height = Math.max(1, toTransform.getHeight() / sampling);
            Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);

            int[] pixels = new int[width * height];
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);
            // Horizontal then vertical pass: a box blur of (2 * radius + 1) pixels each way.
            pixels = boxBlur(pixels, width, height, 1, width);
            pixels = boxBlur(pixels, height, width, width, 1);

            Bitmap result = scaled.isMutable() && scaled != toTransform
                    ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        }

        /**
         * Average each pixel with its neighbours along one direction.
         *
         * @param lineLength The number of pixels along the blurred direction.
         * @param lineCount  The number of lines.
         * @param step       The index step between two pixels of a line.
         * @param lineStep   The index step between two lines.
         */
        private int[] boxBlur(int[] in, int lineLength, int lineCount, int step, int lineStep) {
            int[] out = new int[in.length];
            for (int line = 0; line < lineCount; line++) {
                for (int i = 0; i < lineLength; i++) {
                    int a = 0, r = 0, g = 0, b = 0, count = 0;
                    for (int j = Math.max(0, i - radius); j <= Math.min(lineLength - 1, i + radius); j++) {
                        int color = in[line * lineStep + j * step];
                        a += color >>> 24;
                        r += (color >> 16) & 0xff;
                        g += (color >> 8) & 0xff;
                        b += color & 0xff;
                        count++;
                    }
                    out[line * lineStep + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
                }
            }
            return out;
        }

        @Override
        public String getId() {
            return "BlurTransformation(" + key + "," + radius + "," + sampling + ")";
        }
    }
}

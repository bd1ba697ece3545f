/*
 * Keeps one ImageLoaderHolder, built around a PlaybackEngine by a static init call. The
 * implementation's constructor is private, so instances are created through init.
 */
package com.belberio.equalizerplus.imageloading;

import android.support.annotation.NonNull;

import app.engine.PlaybackEngine;

import app.util.Preconditions;

public interface ImageLoaderHolder {

    public class ImageLoaderProvider {
        private static ImageLoaderHolder instance;

        public static void init(@NonNull PlaybackEngine loader) {
            // Repeat calls return at once, so the engine from the first call is the one kept.
            if (instance != null) {
                return;
            }
            instance = new ImageLoaderImpl(loader);
        }

    }

    public class ImageLoaderImpl implements ImageLoaderHolder {

        private final PlaybackEngine imageLoader;

        private ImageLoaderImpl(PlaybackEngine imageLoader) {
            Preconditions.checkNotNull(imageLoader);
            this.imageLoader = imageLoader;
        }
    }
}

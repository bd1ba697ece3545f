/*
 * Stand-in for ExoPlayer 2 (not served here): the part the player SDK uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The stream at one URI; MediaPlayer opens and extracts it.
 */
public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}

/*
 * Stand-in for ExoPlayer 2 (not served here): the part the player SDK uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * MediaPlayer measures nothing for the app, so no estimate is kept.
 */
public final class DefaultBandwidthMeter implements TransferListener {

    private DefaultBandwidthMeter() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}

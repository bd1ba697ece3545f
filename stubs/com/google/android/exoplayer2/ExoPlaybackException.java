/*
 * Stand-in for ExoPlayer 2 (not served here): the part the player SDK uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

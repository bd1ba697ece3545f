/*
 * Stand-in for ExoPlayer 2 (not served here): the part the player SDK uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Only five callbacks are declared here, while ExoPlayer's listener has more, such as
     * onTimelineChanged.
     */
    interface EventListener {

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
                                     com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}

package sdk.android.djit.com.playermanagerandcurrentplaylist;

import app.model.Track;

/**
 * Interface describing basic methods that a player should have.
 */
interface Player {

    /**
     * Get the buffered position of the current song.
     *
     * @return The position that has been buffered.
     */
    int getBufferedPosition();

    /**
     * Set the volume of the player, independent from the system and the application.
     *
     * @param volume The volume factor to set.
     */
    void setVolume(float volume);

    /**
     * Get the duration of the current song.
     *
     * @return The duration in milliseconds of the song.
     */
    int getDuration();

    /**
     * Seeks to a desirable position of 0 to the length of the
     * current song. Use {@link #getDuration()} to know the length of the
     * current player song.
     *
     * @param positionMs the seeking position of the current track.
     */
    void seekTo(int positionMs);

    /**
     * Set the listener for player event.
     *
     * @param playerListener The new listener.
     */
    void setListener(PlayerListener playerListener);

    /**
     * Prepare the player with the new {@link Track}.
     *
     * @param newTrack The new track set to be play.
     */
    void setTrack(Track newTrack);

    /**
     * Get the current position when the song is
     * preparing, playing, pausing or completed.
     *
     * @return The current position of the song in the player.
     */
    int getCurrentPosition();

    /**
     * Pause the player when is playing.
     */
    void pause();

    /**
     * Play the player when is prepared or when is paused.
     */
    void start();

    /**
     * Stop the music.
     */
    void stop();

    /**
     * The audio session the player plays in.
     */
    int getAudioSessionId();

    /**
     * Use to get call back about player event, player state.
     */
    interface PlayerListener {

        /**
         * Called to notify application that the player is prepared to play the track.
         *
         * @param player
         */
        void onPrepared(Player player);

        /**
         * Called when a player has finish to play the track or is out of data.
         *
         * @param player
         */
        void onCompletion(Player player);

        /**
         * Called when a player has encountered a problem preventing it from playing.
         *
         * @param player
         */
        void onError(Player player);

        /**
         * Called to notify that a media player state has been changed to buffering.
         *
         * @param player
         */
        void onBufferingStarted(Player player);

        /**
         * Called to notify that a media player state has been changed to buffered.
         *
         * @param player
         */
        void onBufferingEnded(Player player);
    }
}

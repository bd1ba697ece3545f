package com.belberio.equalizerplus.player;

import com.belberio.equalizerplus.utils.listener.IListener;

/**
 * Listener for the player only. Pause, play methods.
 */
public interface IPlayerListener extends IListener {

	/**
	 * Called when a new music is loaded into the player
	 * 
	 * @param albumID
	 *            the album id
	 * @param musicTitle
	 *            the music title
	 * @param isPlaying
	 *            set true if the music has to start directly after loading
	 */
	public void onLoadMusic(final String albumID, final String musicTitle,
			final boolean isPlaying);

	/**
	 * Called when the current music is paused
	 */
	public void onPauseMusic();

	/**
	 * Called when the current music start playing
	 */
	public void onPlayMusic();

	/**
	 * Called to report playback progress. The player is passed so the listener can read position,
	 * duration or progress from it.
	 */
	public void onProgressUpdate(Player player);
}

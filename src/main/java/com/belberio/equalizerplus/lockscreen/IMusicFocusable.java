package com.belberio.equalizerplus.lockscreen;

/**
 * Simple interface used by the music app to declare that it controls music, and is therefore interested in audio focus events, so it can pause/resume
 * its playback accordingly.
 */
public interface IMusicFocusable {
	/** Signals that audio focus was gained. */
	public void onGainedAudioFocus();

	/** Signals that audio focus was lost. */
	public void onLostAudioFocus(boolean canDuck);
}

package com.belberio.equalizerplus.lockscreen;

import android.content.Context;
import android.media.AudioManager;

/**
 * Wrapper for AudioManager focus listener to easily manage pause/resume of the audio depending on outside interruption (phone call, etc.).
 * 
 */

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager mAM;
	IMusicFocusable mFocusable;

	// constructor
	public AudioFocusHelper(Context ctx, IMusicFocusable focusable) {
		mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	/**
	 * Tries to acquire audio focus.
	 */
	public boolean requestFocus() {
		// Returns true only when the system grants focus at once. Any other result gives false.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * Releases audio focus.
	 */
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
	}

	/**
	 * Called when the audio focus of the system changed.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// With no focusable, focus changes are ignored.
		if (this.mFocusable == null)
			return;

		// Permanent and transient losses both report canDuck false. Only CAN_DUCK reports true,
		// and any other value is ignored.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			this.mFocusable.onGainedAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			this.mFocusable.onLostAudioFocus(false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			this.mFocusable.onLostAudioFocus(true);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			this.mFocusable.onLostAudioFocus(false);
			break;
		}
	}

}

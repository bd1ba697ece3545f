package com.belberio.equalizerplus.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.library.data.Music;
import com.belberio.equalizerplus.utils.LogUtils;

import java.io.IOException;

/**
 * Wraps one MediaPlayer for one Music. A play request made before onPrepared is kept in wantToPlay
 * and started once prepared. Volume is forced to 0 while the mute code is above 0.
 */
public class Player implements MediaPlayer.OnPreparedListener {

	/* CONSTANTES */
	private static final String TAG = "Player";

	private PlayerManager.OnUpdatePlayerInformation listenerPlayerInfo = null;

	/* attributs */
	private MediaPlayer mediaPlayer;
	private boolean wantToPlay;
	private float volume;
	private int muteCode;
	private boolean isInitialize;
	private Music music;

	public Player(Context context, Music music, int lastMuteCode,
			PlayerManager.OnUpdatePlayerInformation listenerPlayerInfo) {
		// Starts with the caller's last mute code so a mute already in force also applies to this
		// player.
		muteCode = lastMuteCode;
		isInitialize = false;
		wantToPlay = false;
		volume = 0.5f;
		this.music = music;
		this.listenerPlayerInfo = listenerPlayerInfo;

		if (this.music.getMusicUrl() != null) {
			Uri uri = Uri.parse(this.music.getMusicUrl());
			mediaPlayer = new MediaPlayer();

			if (mediaPlayer != null) {
				// On any failure below, the MediaPlayer is released and set to null, which
				// errorOccured() then reports.
				try {
					mediaPlayer.setDataSource(context, uri);
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.prepare();
					// Effects are attached only after prepare() succeeds, using this player's
					// audio session id.
					EffectsManager.getInstance().createNew(
							mediaPlayer.getAudioSessionId());
				} catch (IllegalArgumentException iae) {
					mediaPlayer.setOnPreparedListener(null);
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;

					LogUtils.logError(TAG, iae.getLocalizedMessage());
				} catch (SecurityException se) {
					mediaPlayer.setOnPreparedListener(null);
					mediaPlayer.release();
					mediaPlayer = null;

					LogUtils.logError(TAG, se.getLocalizedMessage());
				} catch (IllegalStateException ise) {
					mediaPlayer.setOnPreparedListener(null);
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;

					LogUtils.logError(TAG, ise.getLocalizedMessage());
				} catch (IOException ioe) {
					mediaPlayer.setOnPreparedListener(null);
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;

					LogUtils.logError(TAG, ioe.getLocalizedMessage());
				}
			} else {
				LogUtils.logError(TAG, "mediaPlayer null");
			}
		} else {
			LogUtils.logError(TAG, "music url null");
		}
	}

	public MediaPlayer getMediaPlayer() {
		return this.mediaPlayer;
	}

	/**
	 * Check if an error occurs creating the player
	 * 
	 * @return true if the player could not be created
	 */
	public boolean errorOccured() {
		return mediaPlayer == null;
	}

	/**
	 * Call this method when you stop the MediaPlayer
	 */
	public void release() {
		if (mediaPlayer != null) {
			MediaPlayer mPlayer = mediaPlayer;
			// The field is cleared before teardown so other methods no longer see this MediaPlayer
			// while it is stopped and released.
			mediaPlayer = null;
			isInitialize = false;

			mPlayer.setOnPreparedListener(null);
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
		}
		mediaPlayer = null;
		LogUtils.logWarning(TAG, "complete");
	}

	/**
	 * Apply the mute to the current player
	 * 
	 * @param currentMute
	 */
	public void applyMute(int currentMute) {
		muteCode = currentMute;
		applyVolume();
	}

	/**
	 * Apply the volume to the player
	 */
	private void applyVolume() {
		// Any non-zero mute code silences both channels. Otherwise the stored volume (0 to 1) is
		// used.
		float vol = (muteCode > 0) ? 0 : volume;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setVolume(vol, vol);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Check if this player is playing currently
	 * 
	 * @return true if playing, false if not
	 */
	public boolean isPlaying() {
		return (isInitialize) ? mediaPlayer.isPlaying() : false;
	}

	/**
	 * Check if this player is or will start playing currently
	 * 
	 * @return true if playing/waiting to play, false if not
	 */
	public boolean isOrWillPlaying() {
		// Before preparation, this reports the pending play request instead of the real state.
		return (isInitialize) ? mediaPlayer.isPlaying() : wantToPlay;
	}

	/**
	 * Start the music playing
	 */
	public void play() {
		LogUtils.logInfo(TAG, "initialized : " + isInitialize + " - "
				+ mediaPlayer);
		if (!isInitialize) {
			wantToPlay = true;
		} else {
			mediaPlayer.start();
			updateLockscreenData();
		}
	}

	/**
	 * Pause the playing music. If the music was waiting to get played then the
	 * music won't start playing once the player is prepared
	 */
	public void pause() {
		if (isInitialize) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} else if (wantToPlay) {
			wantToPlay = false;
		}
		updateLockscreenData();
	}

	/**
	 * Change the current position of the player
	 * 
	 * @param position
	 *            0 -> 1 (% of the music duration)
	 */
	public void seekTo(float position) {
		if (isInitialize) {
			int duration = mediaPlayer.getDuration();
			// Fraction of the duration in ms, e.g. 0.25 of 200000 ms seeks to 50000 ms.
			int pos = (int) (duration * position);
			mediaPlayer.seekTo(pos);
		}
	}

	/**
	 * Return the current position in miliseconds
	 * 
	 * @return the current position, 0 if the player is not initialized
	 */
	public int getCurrentPosition() {
		return (isInitialize) ? mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Duration of the current music
	 * 
	 * @return -1 -> error, otherwise the duration in miliseconds
	 */
	public int getDuration() {
		return (isInitialize) ? mediaPlayer.getDuration() : -1;
	}

	/**
	 * Return the current position of the player in percent
	 * 
	 * @return 0 -> 1
	 */
	public float getProgress() {
		if (isInitialize) {
			int duration = mediaPlayer.getDuration();
			int position = mediaPlayer.getCurrentPosition();
			// Float division, e.g. 30000 / 120000 gives 0.25. Returns -1 when not prepared.
			return ((float) position / duration);
		}
		return -1;
	}

	public int getRemainingTime() {
		// -1 until prepared. Otherwise milliseconds left, e.g. 200000 - 50000 = 150000.
		int position = -1;
		if (isInitialize && mediaPlayer != null) {
			int duration = mediaPlayer.getDuration();
			int currentPos = mediaPlayer.getCurrentPosition();
			position = duration - currentPos;
		}
		return position;
	}

	/**
	 * Change the current volume of the music
	 * 
	 * @param volume
	 *            0 -> 1
	 */
	public void setVolume(float volume) {
		this.volume = volume;
		// Before preparation the volume is only stored. onPrepared applies it.
		if (isInitialize) {
			applyVolume();
		}
	}

	public Music getMusic() {
		return music;
	}

	@Override
	public void onPrepared(MediaPlayer preparedMediaPlayer) {
		LogUtils.logInfo(TAG, "isNull : " + mediaPlayer + " - "
				+ preparedMediaPlayer);
		// A player whose MediaPlayer was already released or failed is left untouched.
		if (mediaPlayer != null) {
			isInitialize = true;
			applyVolume();

			LogUtils.logInfo(TAG, "wantToPlay : " + wantToPlay);
			// play music if it's asked
			if (wantToPlay) {
				// Cleared first so a pending request starts playback only once.
				wantToPlay = false;
				mediaPlayer.start();
			}
		}
	}

	public void updateLockscreenData() {
		if (listenerPlayerInfo != null) {
			listenerPlayerInfo.updateLockscreenData(this);
		}
	}
}

package com.belberio.equalizerplus.lockscreen;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.Library;
import com.belberio.equalizerplus.library.data.Album;
import com.belberio.equalizerplus.library.data.Music;
import com.belberio.equalizerplus.player.Player;
import com.belberio.equalizerplus.player.PlayerManager;

/**
 * Keeps the audio focus and user play state, and publishes playback state and metadata to the
 * lockscreen.
 */
public class RemoteControl implements IMusicFocusable {
	private Context context;

	// AudioFocus
	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
						// ("ducking")
		Focused
		// we have full audio focus
	};

	/**
	 * Starts without focus, so updateLockscreenData does nothing until focus has been gained.
	 */
	private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	// Playing state
	enum PlayingState {
		Playing, Paused, Stopped
	};

	private PlayingState mPlayingState = PlayingState.Stopped;

	// AudioManager
	private AudioManager mAudioManager;

	// AudioFocusHelper
	private AudioFocusHelper mAudioFocusHelper;

	// RemoteControlClientCompat
	private RemoteControlClientCompat mRemoteControlClientCompat;

	// Component
	private ComponentName mMediaButtonReceiverComponent;

	// Noisy AudioStreamReceiver
	private NoisyAudioStreamReceiver myNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
	private IntentFilter intentFilter = new IntentFilter(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);

	/**
	 * Init RemoteControl values.
	 */
	public void init(Context ctx) {
		// Init members with params
		this.context = ctx;

		// Init other values
		mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mAudioFocusHelper = new AudioFocusHelper(ctx, this);
		mMediaButtonReceiverComponent = new ComponentName(ctx, MusicIntentReceiver.class);
	}

	/**
	 * Called when we lost the audio focus.
	 * 
	 * @param canDuck
	 *            True if audio was ducked (volume was lowered) instead of killed.
	 */
	@Override
	public void onLostAudioFocus(boolean canDuck) {
		// A loss that can't duck unregisters the media buttons, abandons focus and pauses.
		// mPlayingState is left as it was, so onGainedAudioFocus can resume.
		Log.d("RemoteControl", "onLostAudioFocus : " + canDuck);

		// Change audio focus
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

		// Check if can't duck
		if (!canDuck) {
			// Unregister
			MediaButtonHelper.unregisterMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);

			// Abandon audio focus
			mAudioManager.abandonAudioFocus(mAudioFocusHelper);

			// Check PlayerManager state
			if (PlayerManager.getInstance().isPlaying()) {
				PlayerManager.getInstance().pause();
			}
		}
		// Lost audio focus but must can duck
		else {
			// Lower volume for duke
			PlayerManager.getInstance().lowerVolumeForDuck();
		}
	}

	/**
	 * Called when we gained the audio focus.
	 */
	@Override
	public void onGainedAudioFocus() {
		Log.d("RemoteControl", "onGainedAudioFocus");

		// Change audio focus
		mAudioFocus = AudioFocus.Focused;

		// Restart player if need
		if (!PlayerManager.getInstance().isPlaying() && mPlayingState == PlayingState.Playing) {
			PlayerManager.getInstance().play();
		}

		// Raise volume
		PlayerManager.getInstance().raiseVolumeBackToNormal();
	}

	/**
	 * Release audio focus
	 */
	public void release() {
		// Abandon audio focus
		mAudioFocusHelper.abandonFocus();
	}

	@SuppressLint("InlinedApi")
	public void updateLockscreenData(Player player) {
		// Nothing is sent to the lockscreen unless full focus is held.
		if (this.mAudioFocus == AudioFocus.Focused) {
			player.getMediaPlayer();
			Music music = player.getMusic();

			// Pour que le lockscreen puisse recevoir des ordres play/pause
			MediaButtonHelper.registerMediaButtonEventReceiverCompat(this.mAudioManager, mMediaButtonReceiverComponent);

			// The remote control client is created and registered once, then reused for later
			// updates.
			if (this.mRemoteControlClientCompat == null) {
				// Pour que le lockscreen puisse recevoir des ordres play/pause
				Intent downButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				downButtonIntent.setComponent(mMediaButtonReceiverComponent);
				this.mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(this.context, 0, downButtonIntent, 0));
				RemoteControlHelper.registerRemoteControlClient(this.mAudioManager, this.mRemoteControlClientCompat);
			}

			// Update play/pause state
			if (player.isOrWillPlaying()) {
				this.mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			} else {
				this.mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			}

			// Transport controls available on the lockscreen
			this.mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP
					| RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE);

			RemoteControlClientCompat.MetadataEditorCompat metaEditor;

			String title = null;
			String artist = null;
			String album = null;
			String cover = null;

			// Get Album
			Album albumE = music != null ? Library.getInstance().getAlbumForId(music.getAlbumId()) : null;

			// Set title and artist for music
			if (music != null) {
				title = music.getTitle();
				artist = music.getArtist();
			}

			// Set album and cover for albumnE
			if (albumE != null) {
				album = albumE.getText1();
				cover = albumE.getImage();
			}

			metaEditor = this.mRemoteControlClientCompat.editMetadata(true);

			setMetadata(metaEditor, title, artist, album, cover);
		}
	}

	private void setMetadata(RemoteControlClientCompat.MetadataEditorCompat metaEditor, String title, String artist, String album, String cover) {
		metaEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		metaEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		metaEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		metaEditor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 42L);
		// A null cover, or any failure loading the cover URI, falls back to the bundled
		// cover_lockscreen image.
		if (cover != null) {
			try {
				metaEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), Uri.parse(cover)));
			} catch (Exception e) {
				metaEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cover_lockscreen));
			}
		} else
			metaEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cover_lockscreen));
		metaEditor.apply();
	}

	/**
	 * Tries to acquire the audio focus if it is not already held.
	 */
	private void tryToGetAudioFocus() {
		// Requires init to have run. On a grant, onGainedAudioFocus is called here because a
		// granted request does not itself come back through onAudioFocusChange.
		if (this.mAudioFocus != AudioFocus.Focused && this.mAudioFocusHelper != null && this.mAudioFocusHelper.requestFocus()) {
			this.onGainedAudioFocus();
		}
	}

	/**
	 * Called when user trying to play his music.
	 */
	public void play() {
		// Try to get audio focus
		this.tryToGetAudioFocus();

		// Change play state
		this.mPlayingState = PlayingState.Playing;

		// Register NoisyAudioStreamReceiver
		if (this.context != null && this.myNoisyAudioStreamReceiver != null) {
			// Exceptions from registering the receiver are ignored.
			try {
				this.context.registerReceiver(this.myNoisyAudioStreamReceiver, this.intentFilter);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called when user trying to pause his music.
	 */
	public void pause() {
		// Change play state
		this.mPlayingState = PlayingState.Paused;

		// Unregister NoisyAudioStreamReceiver
		if (this.context != null && this.myNoisyAudioStreamReceiver != null) {
			// Unregistering a receiver that is not registered throws, for example on a pause with
			// no play before it. That exception is ignored.
			try {
				this.context.unregisterReceiver(this.myNoisyAudioStreamReceiver);
			} catch (Exception e) {
			}
		}
	}

	private class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}

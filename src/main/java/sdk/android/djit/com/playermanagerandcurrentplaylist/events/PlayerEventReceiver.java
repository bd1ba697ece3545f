/*
 * Carries player state-change notifications inside the app process through LocalBroadcastManager.
 * Senders call the static sendPlayerStateBroadcast with two flags, and each registered receiver
 * unpacks them in onReceive and passes them to onPlayerStateChanged. A receiver gets events only
 * between register and unregister.
 */
package sdk.android.djit.com.playermanagerandcurrentplaylist.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.support.v4.content.LocalBroadcastManager;

public class PlayerEventReceiver extends BroadcastReceiver {

	/**
	 * Shared by every instance and matches only the state-changed action, so registered receivers
	 * are not handed other actions.
	 */
	private static final IntentFilter stateChangedFilter = new IntentFilter("PlayerEventReceiver.Action.ACTION_PLAYER_STATE_CHANGED");

	private Context context;

	public PlayerEventReceiver(Context context) {
		// Both register and unregister use this stored application context.
		this.context = context.getApplicationContext();
	}

	/**
	 * Needs no receiver instance; it reaches only receivers that are currently registered.
	 */
	public static void sendPlayerStateBroadcast(Context context, boolean updatePlayingState, boolean updateCurrentTrack) {
		Intent intent = new Intent("PlayerEventReceiver.Action.ACTION_PLAYER_STATE_CHANGED");
		intent.putExtra("PlayerEventReceiver.Extras.EXTRA_UPDATE_PLAYING_STATE", updatePlayingState);
		intent.putExtra("PlayerEventReceiver.Extras.EXTRA_UPDATE_CURRENT_TRACK", updateCurrentTrack);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void register() {
		LocalBroadcastManager.getInstance(context).registerReceiver(this, stateChangedFilter);
	}

	public void unregister() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("PlayerEventReceiver.Action.ACTION_PLAYER_STATE_CHANGED".equals(action)) {
			// A flag missing from the intent is read as false.
			onPlayerStateChanged(
					intent.getBooleanExtra("PlayerEventReceiver.Extras.EXTRA_UPDATE_PLAYING_STATE", false),
					intent.getBooleanExtra("PlayerEventReceiver.Extras.EXTRA_UPDATE_CURRENT_TRACK", false)

			);
		} else {
			throw new IllegalArgumentException("Unsupported action found : " + action);
		}
	}

	/**
	 * Called when PlayerManager state has changed.
	 * @param updatePlayingState whether to update the playing state.
	 * @param updateCurrentTrack whether to update the current track playing.
	 */
	protected void onPlayerStateChanged(boolean updatePlayingState, boolean updateCurrentTrack) {
		throw null;
	}
}

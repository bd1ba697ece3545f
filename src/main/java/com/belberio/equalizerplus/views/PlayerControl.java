/*
 * A compound player-control view: it inflates a layout holding loop, previous, play/pause, next
 * and shuffle buttons plus two time labels, and sends every button click through onClick to a
 * handler that calls the shared PlayerManager. Button icons follow the player in three ways: a
 * PlayerEventReceiver swaps the play/pause icon on state changes, the play-order callback
 * repeatModeChange sets the loop icon's level, and the shuffle icon is recomputed after each
 * toggle. Both registrations are made in onAttachedToWindow and undone in onDetachedFromWindow. In
 * edit mode playerManager stays null and nothing is registered.
 */
package com.belberio.equalizerplus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer.SleepTimer;
import com.belberio.equalizerplusforandroidpro.R;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.RepeatModes;
import sdk.android.djit.com.playermanagerandcurrentplaylist.events.PlayerEventReceiver;

public class PlayerControl extends FrameLayout implements View.OnClickListener,
		RepeatModes.PlayOrderListener {

	/**
	 * Assigned only outside edit mode, in initViews; every click handler and the attach/detach
	 * hooks use it.
	 */
	protected PlayerManager      playerManager;
	/**
	 * Built in the constructor, but it only receives events between register on attach and
	 * unregister on detach.
	 */
	protected PlayerEventReceiver playerListener;

	protected ImageButton loopButton;
	protected View previousButton;
	protected ImageButton playPauseButton;
	protected View nextButton;
	protected ImageButton shuffleButton;
	protected TextView currentTimeView;
	protected TextView totalTimeView;

	public PlayerControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Views are inflated first, so the button fields that the listener's callback writes to
		// exist before it can be registered.
		initViews(context);
		initPlayerListener(context);
	}

	@Override
	public void repeatModeChange(int repeatLevel) {
		// The repeat level from the player is used directly as the loop drawable's level, so the
		// drawable must define one image per repeat mode.
		setLoopLevel(repeatLevel);
	}

	protected void initPlayerListener(Context context) {
		playerListener = new PlayerEventReceiver(context.getApplicationContext()) {
			@Override
			protected void onPlayerStateChanged(boolean updatePlayingState, boolean updateCurrentTrack) {
				// Track changes (updateCurrentTrack) are ignored here; only the play/pause icon is
				// kept in sync.
				if (updatePlayingState) {
					int resId = PlayerManager.requireInstance().isPlaying() ?
							R.drawable.ic_pause_bas : R.drawable.ic_play_bas;
					playPauseButton.setImageResource(resId);
				}
			}
		};
	}

	protected void initViews(Context context) {
		// Inflating with this as root adds the layout's children to this FrameLayout, so the
		// lookups below search this view's own subtree.
		View viewRoot = FrameLayout.inflate(context, R.layout.view_player_control, this);
		loopButton = viewRoot.findViewById(R.id.view_player_control_btn_loop);
		previousButton = viewRoot.findViewById(R.id.view_player_control_btn_previous);
		playPauseButton = viewRoot.findViewById(R.id.view_player_control_btn_play_pause);
		nextButton = viewRoot.findViewById(R.id.view_player_control_btn_next);
		shuffleButton = viewRoot.findViewById(R.id.view_player_control_btn_shuffle);
		currentTimeView = viewRoot.findViewById(R.id.player_control_repeat_current_progress);
		totalTimeView = viewRoot.findViewById(R.id.player_control_repeat_max_progress);

		loopButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		shuffleButton.setOnClickListener(this);

		// isInEditMode is true in the layout preview, where the player singleton is not touched
		// and only the inflated layout is shown.
		if (!isInEditMode()) {
			setClipToPadding(false);
			playerManager = PlayerManager.requireInstance();

			// initialize states
			int repeatLevel = playerManager.getPlayOrderMode();
			loopButton.setImageLevel(repeatLevel);
			updateShuffleLevel();

			if (playerManager.isPlaying()) {
				playPauseButton.setImageResource(R.drawable.ic_pause_bas);
			} else {
				playPauseButton.setImageResource(R.drawable.ic_play_bas);
			}
		}
	}

	protected void onLoopClicked() {
		// While the sleep timer runs, the repeat mode is left unchanged and the user only gets a
		// toast.
		if (SleepTimer.getInstance().isRunning()) {
			Toast.makeText(getContext(), R.string.toast_sleep_timer_activated_and_loop_clicked,
					Toast.LENGTH_SHORT).show();
		} else {
			playerManager.toggleRepeat();
		}
	}

	protected void onNextClicked() {
		playerManager.skipNext();
	}

	protected void onPlayPauseClicked() {
		// The choice follows the player's actual state, not the shown icon; the icon is updated
		// later by playerListener when the state-change event arrives.
		if (playerManager.isPlaying()) {
			playerManager.pause();
		} else {
			playerManager.startCurrentTrack();
		}
	}

	protected void onPreviousClicked() {
		playerManager.skipPrevious();
	}

	protected void onShuffleClicked() {
		// Toggles shuffle; the icon level is then recomputed from the resulting state.
		playerManager.toggleShuffle();

		updateShuffleLevel();
	}

	/**
	 * Called from repeatModeChange and from onAttachedToWindow; the level selects the loop
	 * drawable's image.
	 */
	public void setLoopLevel(int level) {
		loopButton.setImageLevel(level);
	}

	public void setCurrentTimeText(String text) {
		// The lookup yields null when the inflated layout has no view with this id; the text is
		// then dropped.
		if(currentTimeView != null){
			currentTimeView.setVisibility(VISIBLE);
			currentTimeView.setText(text);
		}
	}

	public void setTotalTimeText(String text) {
		if(totalTimeView != null){
			totalTimeView.setVisibility(VISIBLE);
			totalTimeView.setText(text);
		}
	}

	public void updateShuffleLevel() {
		// Level 1 while shuffle is on, 0 otherwise. The shuffle drawable picks its image by
		// this level.
		int level = playerManager.isShuffleEnabled() ? 1 : 0;
		shuffleButton.setImageLevel(level);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!isInEditMode()) {
			playerListener.register();
			// Repeat changes made while detached were not delivered to this view, so the icon is
			// resynced before listening again.
			setLoopLevel(playerManager.getPlayOrderMode());
			playerManager.addPlayOrderListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the five buttons wired in initViews may use this listener; a click from any other
		// view throws.
		switch (v.getId()) {
			case R.id.view_player_control_btn_loop:
				onLoopClicked();
				break;

			case R.id.view_player_control_btn_next:
				onNextClicked();
				break;

			case R.id.view_player_control_btn_play_pause:
				onPlayPauseClicked();
				break;

			case R.id.view_player_control_btn_previous:
				onPreviousClicked();
				break;

			case R.id.view_player_control_btn_shuffle:
				onShuffleClicked();
				break;

			default:
				throw new IllegalArgumentException("Unsupported view clicked : " + v);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Undoes both registrations from onAttachedToWindow, so a detached control no longer
		// receives player callbacks.
		if (!isInEditMode()) {
			playerListener.unregister();
			playerManager.removePlayOrderListener(this);
		}
		super.onDetachedFromWindow();
	}
}

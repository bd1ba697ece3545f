/*
 * Keeps one shared playback controller with two Player slots. One slot holds the track being heard
 * and the other holds a prepared following track, and the controller cross-fades between them near
 * the end of a track. loadCurrentList stores the track list and an index permutation (listCurrent)
 * that shuffle rearranges. initPlayer, next, previous and updateNextPlayer walk that permutation
 * by repetition mode and retry over failing tracks with a bounded loop counter. Each
 * checkForTransition call can start the fade and then drive updateTransition, which swaps the
 * slots once the old track is silent. Listener events, lockscreen updates, mute, duck volume and
 * JSON save and restore of settings and part of the list all share this state.
 */
package com.belberio.equalizerplus.player;

import android.content.Context;

import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.library.ILibraryListener;
import com.belberio.equalizerplus.library.Library;
import com.belberio.equalizerplus.library.data.Music;
import com.belberio.equalizerplus.lockscreen.RemoteControl;
import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.listener.IListenedObject;
import com.belberio.equalizerplus.utils.listener.IListener;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance. It takes library callbacks so a reloaded library rebuilds the
 * current list, and it registers with SerializationManager so settings are saved and restored.
 */
public class PlayerManager implements IListenedObject, ISerializable, ILibraryListener {
	private static final String TAG = "PlayerManager";
	private static final String SERIALIZATION_ID = "PlayerManager";
	/**
	 * Cleared by release, so the next getInstance builds a fresh manager that reloads the saved
	 * state.
	 */
	private static PlayerManager instance = null;

	/**
	 * Volume every player receives while duck mode is on; it replaces any fade or normal volume.
	 */
	public final static float DUCK_VOLUME = 0.1f;
	/**
	 * Mute reasons are bit flags, so several can be active at once; muteCode holds their OR.
	 */
	public final static int MUTE_CALL = 1;
	public final static int MUTE_VIDEO = 2;

	/**
	 * Threshold for previous: once getCurrentPosition is past this value, the track restarts at 0
	 * instead of moving back.
	 */
	private static final int MAXIMUM_TIME_FOR_PREVIOUS = 3000;

	/**
	 * Bounds chained retries over tracks that fail to load. next and previous act only while loop
	 * + 1 is below it, so starting from 0 at most nine chained calls run. serialize also caps the
	 * saved window at this many tracks.
	 */
	private static final int LOOP_MAX = 10;

	private static final int MAX_AVAILABLE = 1;

	private static final int NB_PLAYER = 2;

	/**
	 * Slot 0 is the one heard and returned by getPlayer; slot 1 is prepared and moves into slot 0
	 * when the slots are swapped.
	 */
	private static final int PLAYER_CURRENT = 0;
	private static final int PLAYER_NEXT = 1;

	/**
	 * Event codes that evenListener turns into IPlayerListener callbacks.
	 */
	private static final int PLAYER_ACTION_PLAY = 0;
	private static final int PLAYER_ACTION_PAUSE = 1;
	private static final int PLAYER_ACTION_LOAD_MUSIC = 2;

	/**
	 * Default fade window. The fade starts when remaining time drops below the start value, and
	 * the old track reaches silence at the end value; with the defaults, this spans remaining
	 * times 3500 down to 500.
	 */
	private static final int FADE_DEFAULT_INDEX = 3;
	private static final int FADE_DEFAULT_START_TIME_BEFORE_END = 3500;
	private static final int FADE_DEFAULT_END_TIME_BEFORE_END = 500;

	// manage the fade and the transition
	private final Player[] players = new Player[NB_PLAYER];
	/**
	 * Set by init and passed to every Player and library lookup; before init they receive null.
	 */
	private Context context;
	private RemoteControl remoteControl;
	/**
	 * Read in updateNextPlayer: none stops at the list ends, one repeats the same position, list
	 * wraps around.
	 */
	private EnumRepetition repetition;
	private boolean isShuffleActivated;
	/**
	 * Tracks in library order. listCurrent holds indices into it in play order, and currentIndex
	 * is a position in listCurrent, not in listMusics.
	 */
	private ArrayList<Music> listMusics;
	private ArrayList<Integer> listCurrent;
	private int currentIndex;
	/**
	 * True from the moment checkForTransition prepares the next player until updateTransition
	 * swaps the slots; next and previous reset it.
	 */
	private boolean fadeTransitionInProgress;
	/**
	 * Peak of both fade curves, and the volume given to the incoming player after the swap.
	 */
	private float volumeMax;
	/**
	 * setFadeActivated keeps this equal to savedFadeStartTimeBeforeEnd when fade is on and to the
	 * default when it is off; setFadeDuration sets both.
	 */
	private int fadeStartTimeBeforeEnd;
	/**
	 * User-chosen start threshold, kept while fade is off so turning fade back on restores it.
	 */
	private int savedFadeStartTimeBeforeEnd;
	private int fadeEndTimeBeforeEnd;
	private int fadeIndex;
	private boolean fadeActivated;
	/**
	 * Whether a newly prepared player should start. loadCurrentList sets it, updateNextPlayer
	 * derives it from the current player, and initPlayer consumes it.
	 */
	private boolean hasToPlayNext;
	/**
	 * Handed to every Player, which uses it to route lockscreen updates through remoteControl.
	 */
	private OnUpdatePlayerInformation listener;
	private LinkedList<IListener> listeners;
	/**
	 * Single permit guarding listener dispatch. A dispatch that cannot take it immediately is
	 * dropped, not queued.
	 */
	private Semaphore semaphoreListener = null;

	/**
	 * Together with categorie, identifies the list source; each library callback reloads only when
	 * categorie matches its kind.
	 */
	private int indexCategorie;
	private int categorie;

	private boolean duckMode = false;

	/**
	 * OR of the MUTE_ flags currently active; passed to every new Player so a replaced player
	 * keeps the mute.
	 */
	private int muteCode;

	/**
	 * Sets defaults, then, if a SerializationManager exists, overwrites them from saved JSON and
	 * registers for later saves. A restored list has no player until initPlayer runs.
	 */
	private PlayerManager() {
		this.semaphoreListener = new Semaphore(1);

		LogUtils.logInfo(TAG, "new PlayerManager");

		listener = new OnUpdatePlayerInformation();

		// no mute
		this.muteCode = 0;

		// no player
		for (int i = 0; i < NB_PLAYER; ++i) {
			this.players[i] = null;
		}

		this.repetition = EnumRepetition.none;
		this.isShuffleActivated = false;
		this.listMusics = null;

		this.fadeTransitionInProgress = false;
		this.volumeMax = 0.5f;
		this.fadeStartTimeBeforeEnd = FADE_DEFAULT_START_TIME_BEFORE_END;
		this.fadeEndTimeBeforeEnd = FADE_DEFAULT_END_TIME_BEFORE_END;

		this.savedFadeStartTimeBeforeEnd = this.fadeStartTimeBeforeEnd;
		this.fadeIndex = FADE_DEFAULT_INDEX;

		this.hasToPlayNext = false;

		this.indexCategorie = 0;
		this.categorie = 0;

		this.listeners = new LinkedList<IListener>();

		if (SerializationManager.hasInstance()) {
			JSONObject jsonObject = SerializationManager.getInstance().load(SERIALIZATION_ID);
			unserialize(jsonObject);
			SerializationManager.getInstance().register(this);
		}
		LogUtils.logInfo(TAG, "fade : " + fadeStartTimeBeforeEnd + " - " + fadeEndTimeBeforeEnd + " - "
				+ savedFadeStartTimeBeforeEnd);
	}

	public static boolean hasInstance() {
		return instance != null;
	}

	public static PlayerManager getInstance() {
		if (instance == null)
			instance = new PlayerManager();
		return instance;
	}

	/**
	 * Frees both players and the remote control, then clears the singleton so getInstance creates
	 * a new manager.
	 */
	public void release() {
		LogUtils.logWarning(TAG, "release all player");
		for (int i = 0; i < NB_PLAYER; ++i) {
			if (this.players[i] != null) {
				this.players[i].release();
				this.players[i] = null;
			}
		}
		if (remoteControl != null) {
			remoteControl.release();
		}
		instance = null;
	}

	/**
	 * Should precede loading: initPlayer passes this context to each Player, and
	 * OnUpdatePlayerInformation uses remoteControl without a null check.
	 */
	public void init(Context context) {
		this.context = context;
		remoteControl = new RemoteControl();
		remoteControl.init(context);
	}

	/**
	 * Adds the given flags; for example, muteCode 1 then mute(2) gives 3, which is pushed to both
	 * slots.
	 */
	public void mute(int muteCode) {
		this.muteCode |= muteCode;
		applyMute(this.muteCode);
	}

	/**
	 * Clears only those given flags that are set, by XOR with the shared bits. With muteCode 3,
	 * unmute(1) has shared bits 1 and leaves 2; unmute(4) on 3 shares nothing and leaves 3.
	 */
	public void unmute(int muteCode) {
		int sharedMute = (muteCode) & this.muteCode;
		this.muteCode ^= sharedMute;
		applyMute(this.muteCode);
	}

	private void applyMute(int muteCode) {
		for (int i = 0; i < NB_PLAYER; ++i) {
			if (this.players[i] != null) {
				this.players[i].applyMute(muteCode);
			}
		}
	}

	/**
	 * Null before loading, after release, or when the track failed to load.
	 */
	public Player getPlayer() {
		return this.players[PLAYER_CURRENT];
	}

	public int getCategorie() {
		return categorie;
	}

	public int getIndexCategorie() {
		return indexCategorie;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	// fade
	public int getFadeIndex() {
		return fadeIndex;
	}

	public boolean isFadeActivated() {
		return fadeActivated;
	}

	/**
	 * The start threshold is measured on top of the end threshold, so fadeEndTimeBeforeEnd 500 and
	 * durationSecond 3000 give 3500. It applies at once even when fade is off, until
	 * setFadeActivated resets it.
	 */
	public void setFadeDuration(int index, int durationSecond) {
		this.fadeIndex = index;
		this.savedFadeStartTimeBeforeEnd = fadeEndTimeBeforeEnd + durationSecond;
		this.fadeStartTimeBeforeEnd = savedFadeStartTimeBeforeEnd;
	}

	/**
	 * An empty list is ignored entirely, leaving the previous state. forceShuffle can only turn
	 * shuffle on, never off.
	 */
	public void loadCurrentList(Context context, ArrayList<Music> listMusics, int categorie, int indexCategorie,
			int currentIndex, boolean forceShuffle, boolean hasToPlay) {

		LogUtils.logInfo(TAG, "start");

		if (listMusics.isEmpty() == false) {

			this.hasToPlayNext = hasToPlay;

			if (forceShuffle) {
				this.isShuffleActivated = true;
			}

			this.indexCategorie = indexCategorie;
			this.categorie = categorie;

			// no fade
			fadeTransitionInProgress = false;

			// load the list of current
			this.listMusics = listMusics;
			// Identity permutation: position i plays track i until shuffled.
			listCurrent = new ArrayList<Integer>(this.listMusics.size());
			for (int i = 0; i < this.listMusics.size(); ++i) {
				listCurrent.add(i);
			}
			// Wraps an out-of-range start, e.g. 7 with 5 tracks becomes 2.
			this.currentIndex = currentIndex % listCurrent.size();

			// Shuffling moves the selected track to position 0, so it still plays first.
			if (isShuffleActivated) {
				shuffleCurrentList();
			}

			// load the player
			initPlayer(1, 0);
		}

		LogUtils.logInfo(TAG, "end");
	}

	/**
	 * sens gives the direction (positive is forward) used to skip past a track whose Player
	 * reports an error; loop counts those retries so next and previous stop at LOOP_MAX. Both
	 * slots are released and effects cleared, so the new player starts alone.
	 */
	public void initPlayer(int sens, int loop) {
		LogUtils.logInfo(TAG, "start : " + sens + " - " + loop);
		// cannot init
		if (this.listMusics == null || this.listMusics.size() == 0) {
			LogUtils.logInfo(TAG, "end");
			return;
		}

		// clear all effect
		EffectsManager.getInstance().clear();
		if (players[PLAYER_CURRENT] != null) {
			// release it
			LogUtils.logWarning(TAG, "release current player");
			this.players[PLAYER_CURRENT].release();
			this.players[PLAYER_CURRENT] = null;
		}
		if (players[PLAYER_NEXT] != null) {
			LogUtils.logWarning(TAG, "release next player");
			this.players[PLAYER_NEXT].release();
			this.players[PLAYER_NEXT] = null;
		}

		// A null entry (unserialize fills unsaved positions with null) only logs; both slots stay
		// empty and no retry happens.
		Music music = this.listMusics.get(listCurrent.get(currentIndex));
		if (music == null) {
			LogUtils.logError(TAG, "Player error");
		} else {
			this.players[PLAYER_CURRENT] = new Player(this.context, music, muteCode, listener);
			if (players[PLAYER_CURRENT].errorOccured()) {
				LogUtils.logInfo(TAG, "errorOccured");
				players[PLAYER_CURRENT].release();
				players[PLAYER_CURRENT] = null;

				// Retries in the same direction and passes the loop count on, so a list of only
				// failing tracks stops.
				if (sens > 0) {
					next(loop);
				} else {
					previous(loop);
				}
				LogUtils.logInfo(TAG, "end");
			} else {
				// has to play ?
				if (hasToPlayNext) {
					LogUtils.logInfo(TAG, "8");
					LogUtils.logInfo(TAG, "hasToPlay");
					// Cleared here so only this one load starts playing automatically.
					hasToPlayNext = false;
					players[PLAYER_CURRENT].play();
				}
				LogUtils.logInfo(TAG, "9");
				onChangeMusic();
				LogUtils.logInfo(TAG, "end");
			}
		}
	}

	/**
	 * Reorders listCurrent in place around the current track; with no list, only the flag changes.
	 */
	public void setShuffle(boolean active) {
		isShuffleActivated = active;

		if (listCurrent == null || listCurrent.isEmpty()) {
			return;
		}
		// update list current
		if (isShuffleActivated) {
			shuffleCurrentList();
		} else {
			sortCurrentList();
		}
	}

	public void setRepetition(EnumRepetition r) {
		this.repetition = r;
	}

	public boolean getShuffle() {
		return this.isShuffleActivated;
	}

	public EnumRepetition getRepetition() {
		return this.repetition;
	}

	// fade

	public void setFadeActivated(boolean active) {
		// fadeEndTimeBeforeEnd returns to its default either way.
		this.fadeActivated = active;
		this.fadeEndTimeBeforeEnd = FADE_DEFAULT_END_TIME_BEFORE_END;
		if (this.fadeActivated) {
			this.fadeStartTimeBeforeEnd = this.savedFadeStartTimeBeforeEnd;
		} else {
			this.fadeStartTimeBeforeEnd = FADE_DEFAULT_START_TIME_BEFORE_END;
		}
	}

	public void play() {
		if (this.players[PLAYER_CURRENT] != null) {
			this.players[PLAYER_CURRENT].play();
			evenListener(PLAYER_ACTION_PLAY);
		}
	}

	/**
	 * The next slot is paused too, since during a fade both players can be audible.
	 */
	public void pause() {
		if (this.players[PLAYER_CURRENT] != null) {
			this.players[PLAYER_CURRENT].pause();
			if (this.players[PLAYER_NEXT] != null)
				this.players[PLAYER_NEXT].pause();
			evenListener(PLAYER_ACTION_PAUSE);
		}
	}

	/**
	 * With a healthy current player, the following track is prepared at volume 0.5 and swapped in
	 * at once, ending any fade. If the current player is missing or failed, the position advances
	 * by one with wrap and initPlayer rebuilds. With a single track, the position does not change
	 * and nothing happens.
	 */
	public void next(int loop) {
		LogUtils.logInfo(TAG, "start : " + loop);

		if (loop + 1 < LOOP_MAX) {
			if (this.players[PLAYER_CURRENT] != null && !this.players[PLAYER_CURRENT].errorOccured()) {
				LogUtils.logInfo(TAG, "ok : " + currentIndex);
				this.fadeTransitionInProgress = false;
				this.updateNextPlayer(1, 0.5f, loop + 1);
				// force skip
				if (this.players[PLAYER_NEXT] != null) {
					EffectsManager.getInstance().moveToNext();
					if (this.players[PLAYER_CURRENT] != null) {
						LogUtils.logWarning(TAG, "release current player");
						this.players[PLAYER_CURRENT].release();
					}
					this.players[PLAYER_CURRENT] = this.players[PLAYER_NEXT];
					this.players[PLAYER_NEXT] = null;
					onChangeMusic();
				}
				LogUtils.logInfo(TAG, "end");
			} else if (listCurrent != null && listCurrent.isEmpty() == false) {
				LogUtils.logInfo(TAG, "error : " + currentIndex);
				int index = (currentIndex + 1) % listCurrent.size();
				// only if change of index
				if (index != currentIndex) {
					this.currentIndex = index;
					initPlayer(1, loop + 1);
				}
			}
		}
	}

	public void previous(int loop) {
		if (loop + 1 < LOOP_MAX) {
			// in error ?
			if (this.players[PLAYER_CURRENT] != null && this.players[PLAYER_CURRENT].errorOccured() == false) {
				// restart the track if it has played past the limit
				if (this.players[PLAYER_CURRENT].getCurrentPosition() > MAXIMUM_TIME_FOR_PREVIOUS) {
					this.players[PLAYER_CURRENT].seekTo(0);
				} else {
					this.fadeTransitionInProgress = false;
					this.updateNextPlayer(-1, 0.5f, loop + 1);
					// force skip
					if (this.players[PLAYER_NEXT] != null) {
						EffectsManager.getInstance().moveToNext();
						if (this.players[PLAYER_CURRENT] != null) {
							LogUtils.logWarning(TAG, "release current player");
							this.players[PLAYER_CURRENT].release();
						}
						this.players[PLAYER_CURRENT] = this.players[PLAYER_NEXT];
						this.players[PLAYER_NEXT] = null;
						onChangeMusic();
					}
				}
			} else if (listCurrent != null && listCurrent.isEmpty() == false) {
				// Java's % keeps the sign, so from position 0 this gives -1, which is clamped to
				// 0; the position is then unchanged and nothing is retried. From 3 it gives 2.
				// Unlike next, it never wraps to the end.
				int index = (currentIndex - 1) % listCurrent.size();
				// no negative
				index = Math.max(index, 0);
				// only if change of index
				if (index != currentIndex) {
					this.currentIndex = index;
					initPlayer(-1, loop + 1);
				}
			}
		}
	}

	/**
	 * Once the current track is playing and its remaining time is below fadeStartTimeBeforeEnd,
	 * the next player is prepared at volume 0 and the fade begins; later calls advance it. With
	 * the defaults, a call at remaining time 3400 starts it. The transition runs whether or not
	 * fade is activated; activation only changes the threshold.
	 */
	public void checkForTransition() {
		if (this.players[PLAYER_CURRENT] != null) {
			// normal case
			if (!this.fadeTransitionInProgress && this.players[PLAYER_CURRENT].isPlaying()) {
				if (this.fadeStartTimeBeforeEnd > this.players[PLAYER_CURRENT].getRemainingTime()) {
					// switch to next
					this.updateNextPlayer(+1, 0f, 0);
					// start the fade transition
					this.fadeTransitionInProgress = true;
				}
			}
			if (this.fadeTransitionInProgress) {
				updateTransition();
			}
		}
	}

	/**
	 * Skipped silently while another dispatch holds the semaphore. A listener that is not an
	 * IPlayerListener, or that throws, ends the loop for this update; the exception is caught
	 * below.
	 */
	public void onProgressUpdate() {
		Player player = this.players[PLAYER_CURRENT];
		try {
			if (player != null) {
				if (semaphoreListener.tryAcquire()) {
					try {
						for (IListener listener : listeners) {
							((IPlayerListener) listener).onProgressUpdate(player);
						}
					} finally {
						semaphoreListener.release();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns currentIndex from a play position into the track index before sorting; after sorting
	 * the list is the identity, so that index is also the new position. Example: [3,0,2,1] at
	 * position 0 gives currentIndex 3 and list [0,1,2,3].
	 */
	private void sortCurrentList() {
		currentIndex = Math.min(listCurrent.size() - 1, currentIndex);
		if (currentIndex >= 0) {
			currentIndex = listCurrent.get(currentIndex);
			// sort
			Collections.sort(listCurrent);
		}
	}

	/**
	 * Pulls the current track out, shuffles the rest and reinserts it at position 0, so the same
	 * track continues. Example: [0,1,2,3] at position 2 might become [2,3,0,1] with currentIndex
	 * 0.
	 */
	private void shuffleCurrentList() {
		currentIndex = Math.min(listCurrent.size() - 1, currentIndex);

		if (currentIndex >= 0) {
			Integer itemCurrent = listCurrent.remove(currentIndex);
			Collections.shuffle(listCurrent);

			currentIndex = 0;
			listCurrent.add(currentIndex, itemCurrent);
		}
	}

	public boolean isPlaying() {
		return this.players[PLAYER_CURRENT] != null ? this.players[PLAYER_CURRENT].isPlaying() : false;
	}

	/**
	 * Both volumes are linear in the remaining time r between the start and end thresholds, scaled
	 * by volumeMax and clamped to [0,1]. With 3500, 500 and 0.5: r 3500 gives current 0.5 and next
	 * 0, r 2000 gives 0.25 each, and r at or below 500 gives current 0.
	 */
	private void updateTransition() {
		if (this.players[PLAYER_CURRENT] != null) {
			int playerRemainingTime = this.players[PLAYER_CURRENT].getRemainingTime();

			float volumePlayerCurrent = Math.min(
					Math.max(
							((fadeEndTimeBeforeEnd - playerRemainingTime) / (float) (fadeEndTimeBeforeEnd - fadeStartTimeBeforeEnd))
									* volumeMax, 0), 1);
			float volumePlayerNext = Math.min(
					Math.max(
							((playerRemainingTime - fadeStartTimeBeforeEnd) / (float) (fadeEndTimeBeforeEnd - fadeStartTimeBeforeEnd))
									* volumeMax, 0), 1);

			LogUtils.logInfo(TAG, "updateTransition : " + playerRemainingTime);
			// Volumes change only while the old track plays; the swap check below runs either way.
			if (this.players[PLAYER_CURRENT].isPlaying()) {

				LogUtils.logInfo(TAG, "set volume : " + volumePlayerCurrent + " - " + volumePlayerNext);
				this.players[PLAYER_CURRENT].setVolume(getVolumeForDuck(volumePlayerCurrent));
				if (this.players[PLAYER_NEXT] != null) {
					this.players[PLAYER_NEXT].setVolume(getVolumeForDuck(volumePlayerNext));

					// has to play ?
					if (hasToPlayNext) {
						LogUtils.logInfo(TAG, "hasToPlay");
						this.players[PLAYER_NEXT].play();
					}
				}
			}
			// reach the end ?
			if (volumePlayerCurrent == 0) {

				LogUtils.logInfo(TAG, "move next");
				// switch player
				fadeTransitionInProgress = false;
				if (this.players[PLAYER_NEXT] != null && hasToPlayNext)
					this.players[PLAYER_NEXT].setVolume(getVolumeForDuck(volumeMax));

				EffectsManager.getInstance().moveToNext();

				LogUtils.logWarning(TAG, "release current player");
				this.players[PLAYER_CURRENT].release();
				this.players[PLAYER_CURRENT] = this.players[PLAYER_NEXT];
				this.players[PLAYER_NEXT] = null;
				onChangeMusic();
			}
		}
	}

	// move to the next index and prepare the next player at the given volume
	private void updateNextPlayer(int sens, float volumePlayer, int loop) {

		LogUtils.logInfo(TAG, "start : " + sens + " - " + loop + " - " + this.players[PLAYER_CURRENT]);
		// hasToPlayNext copies whether the current player is playing, so a paused track gets a
		// stopped successor under repetition none.
		if (this.players[PLAYER_CURRENT] != null) {

			if (this.players[PLAYER_CURRENT] != null && this.players[PLAYER_CURRENT].isPlaying()) {
				hasToPlayNext = true;
			} else {
				hasToPlayNext = false;
			}

			// none: past either end, the position resets to 0 and playback stops, e.g. forward
			// from the last of 5 tracks. one: the position stays. list: wraps; 4+1 with 5 tracks
			// gives 0, and going back from 0 gives -1 in Java, mapped to the last position.
			switch (this.repetition) {
			case none:
				// new index
				int index = currentIndex + sens;
				// reached the end ?
				if (index >= 0 && index < listCurrent.size()) {
					currentIndex = index;
				} else {
					currentIndex = 0;
					hasToPlayNext = false;
				}
				break;
			case one:
				// nothing to do
				currentIndex = currentIndex;
				break;

			case list:
				// new index
				index = currentIndex + sens;
				// reached the end ?
				index %= listCurrent.size();
				if (index < 0) {
					index = listCurrent.size() - 1;
				}
				currentIndex = index;
				break;
			}

			Music music = this.listMusics.get(listCurrent.get(currentIndex));
			// clear the next player if necessary
			if (this.players[PLAYER_NEXT] != null) {
				LogUtils.logWarning(TAG, "release next player");
				this.players[PLAYER_NEXT].release();
				this.players[PLAYER_NEXT] = null;
			}

			// create player and start it
			this.players[PLAYER_NEXT] = new Player(this.context, music, muteCode, listener);
			// A failed load retries through next or previous with the loop count, which moves
			// currentIndex again.
			if (this.players[PLAYER_NEXT].errorOccured()) {
				LogUtils.logError(TAG, "errorOccured");
				this.players[PLAYER_NEXT].release();
				this.players[PLAYER_NEXT] = null;
				if (sens > 0) {
					next(loop);
				} else {
					previous(loop);
				}
			} else {
				this.players[PLAYER_NEXT].setVolume(getVolumeForDuck(volumePlayer));

				// has to play ?
				switch (repetition) {
				case none:
					if (hasToPlayNext)
						this.players[PLAYER_NEXT].play();
					break;
				case one:
				case list:
					this.players[PLAYER_NEXT].play();
					break;
				}
			}
		}
	}

	/**
	 * In duck mode every requested volume becomes DUCK_VOLUME, so fades flatten while ducked.
	 */
	private float getVolumeForDuck(float volume) {

		if (duckMode) {
			volume = DUCK_VOLUME;
		}
		return volume;
	}

	/**
	 * Sets both slots to 0.5 or the duck volume; a fade in progress overwrites this on its next
	 * step.
	 */
	private void resetVolume() {
		if (players != null) {
			if (players[PLAYER_CURRENT] != null) {
				players[PLAYER_CURRENT].setVolume(getVolumeForDuck(0.5f));
			}
			if (players[PLAYER_NEXT] != null) {
				players[PLAYER_NEXT].setVolume(getVolumeForDuck(0.5f));
			}
		}
	}

	public void raiseVolumeBackToNormal() {
		duckMode = false;
		resetVolume();
	}

	public void lowerVolumeForDuck() {
		duckMode = true;
		resetVolume();
	}

	/**
	 * Sends the current track's title, artist and play state to listeners and refreshes the
	 * lockscreen; runs after each slot swap and each successful initPlayer.
	 */
	private void onChangeMusic() {
		Player player = this.players[PLAYER_CURRENT];
		if (player != null) {
			evenListener(PLAYER_ACTION_LOAD_MUSIC, player.getMusic().getTitle(), player.getMusic().getArtist(),
					player.isOrWillPlaying());
			player.updateLockscreenData();
		}
	}

	/**
	 * Only the player in slot 0 drives the remote control's play or pause state, so a prepared
	 * next player cannot flip it; lockscreen data is pushed for whichever player calls.
	 */
	class OnUpdatePlayerInformation {
		public void updateLockscreenData(Player player) {

			if (PlayerManager.this.players != null) {

				if (PlayerManager.this.players[PLAYER_CURRENT] == player) {
					if (player.isOrWillPlaying()) {
						remoteControl.play();
					} else {
						remoteControl.pause();
					}
				}
			}
			remoteControl.updateLockscreenData(player);
		}
	}

	// ------------------------- IListenedObject --------------//

	@Override
	public void register(IListener listener) {
		// Duplicates are ignored, so each listener gets each event once.
		if (listeners.contains(listener) == false) {
			listeners.add(listener);
		}
	}

	@Override
	public void unregister(IListener listener) {
		listeners.remove(listener);

	}

	@Override
	public void evenListener(int typeEvent, Object... params) {
		// Every event is dispatched under the semaphore. LOAD_MUSIC needs exactly three params
		// (title, artist, Boolean playing) or is ignored.
		switch (typeEvent) {
		case PLAYER_ACTION_PLAY:
			try {
				if (semaphoreListener.tryAcquire()) {
					try {
						for (IListener listener : listeners) {
							((IPlayerListener) listener).onPlayMusic();
						}
					} finally {
						semaphoreListener.release();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case PLAYER_ACTION_PAUSE:
			try {
				if (semaphoreListener.tryAcquire()) {
					try {
						for (IListener listener : listeners) {
							((IPlayerListener) listener).onPauseMusic();
						}
					} finally {
						semaphoreListener.release();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case PLAYER_ACTION_LOAD_MUSIC:
			if (params.length == 3) {
				try {
					if (semaphoreListener.tryAcquire()) {
						try {
							for (IListener listener : listeners) {
								((IPlayerListener) listener).onLoadMusic((String) params[0], (String) params[1],
										(Boolean) params[2]);
							}
						} finally {
							semaphoreListener.release();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public String getSerializationId() {
		return SERIALIZATION_ID;
	}

	@Override
	public JSONObject serialize() {
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();

			jsonObject.put("repetition", this.repetition.toString());
			jsonObject.put("isShuffleActivated", this.isShuffleActivated);
			jsonObject.put("fadeActivated", this.fadeActivated);
			jsonObject.put("fadeStartTimeBeforeEnd", this.fadeStartTimeBeforeEnd);
			jsonObject.put("savedFadeStartTimeBeforeEnd", this.savedFadeStartTimeBeforeEnd);
			jsonObject.put("fadeEndTimeBeforeEnd", this.fadeEndTimeBeforeEnd);
			jsonObject.put("fadeIndex", this.fadeIndex);

			jsonObject.put("indexCategorie", this.indexCategorie);
			jsonObject.put("categorie", this.categorie);

			jsonObject.put("currentIndex", this.currentIndex);
			boolean hasList = this.listMusics != null && this.listCurrent != null && !this.listCurrent.isEmpty();
			jsonObject.put("listMusicSize", hasList ? this.listMusics.size() : 0);

			// serialize the list
			JSONArray jsonArray = new JSONArray();
			int maxSize = hasList ? Math.min(this.listMusics.size() - this.listCurrent.get(this.currentIndex), LOOP_MAX) : 0;

			int index = hasList ? listCurrent.get(this.currentIndex) : 0;
			for (int i = 0; i < maxSize; ++i) {
				int realIndex = index + i;
				JSONObject jsonObjectTmp = new JSONObject();
				jsonObjectTmp.put("index", realIndex);
				jsonObjectTmp.put("music", listMusics.get(realIndex).serialize());

				jsonArray.put(i, jsonObjectTmp);
			}
			jsonObject.put("list", jsonArray);

		} catch (JSONException e1) {
			jsonObject = null;
			e1.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void unserialize(JSONObject jsonObject) {

		if (jsonObject != null && jsonObject.has("repetition") && jsonObject.has("isShuffleActivated")
				&& jsonObject.has("fadeStartTimeBeforeEnd") && jsonObject.has("fadeEndTimeBeforeEnd")
				&& jsonObject.has("indexCategorie") && jsonObject.has("currentIndex") && jsonObject.has("list")
				&& jsonObject.has("listMusicSize")) {
			try {
				// basic attributes
				this.repetition = EnumRepetition.valueOf(jsonObject.getString("repetition"));
				this.isShuffleActivated = jsonObject.getBoolean("isShuffleActivated");
				this.fadeActivated = jsonObject.getBoolean("fadeActivated");
				this.fadeStartTimeBeforeEnd = jsonObject.getInt("fadeStartTimeBeforeEnd");
				this.savedFadeStartTimeBeforeEnd = jsonObject.getInt("savedFadeStartTimeBeforeEnd");
				this.fadeEndTimeBeforeEnd = jsonObject.getInt("fadeEndTimeBeforeEnd");
				this.fadeIndex = jsonObject.getInt("fadeIndex");
				this.categorie = jsonObject.getInt("categorie");
				this.indexCategorie = jsonObject.getInt("indexCategorie");
				this.currentIndex = jsonObject.getInt("currentIndex");
				int sizeTotal = jsonObject.getInt("listMusicSize");
				JSONArray jsonArray = jsonObject.getJSONArray("list");

				listMusics = new ArrayList<Music>(sizeTotal);
				listCurrent = new ArrayList<Integer>();
				// Positions before the first saved index are padded so indices line up: listMusics
				// gets nulls and listCurrent gets copies of firstItemIndex. With saved indices 20
				// to 24, listCurrent position 20 holds 20, which maps to the first restored track.
				int firstItemIndex = jsonArray.getJSONObject(0).getInt("index");
				int i;
				for (i = 0; i < firstItemIndex; ++i) {
					listMusics.add(null);
					listCurrent.add(firstItemIndex);
				}

				int size = jsonArray.length();
				for (i = 0; i < size; ++i) {

					JSONObject jsonObjectTmp = jsonArray.getJSONObject(i);
					JSONObject jsonMusic = jsonObjectTmp.getJSONObject("music");
					Music music = new Music();
					music.unserialize(jsonMusic);
					int index = jsonObjectTmp.getInt("index");
					listCurrent.add(index);
					listMusics.add(index, music);
				}

				currentIndex = firstItemIndex;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// ------------------------- ILibraryListener --------------//

	private void loadMusicsFromLibrary(ArrayList<Music> listMusics) {
		if (listCurrent != null && listCurrent.isEmpty() == false) {
			// The track that was playing is found in the loaded list by its file (it may have been
			// saved from another list, a search's results), so loadCurrentList keeps the same track
			// and reshuffles around it if shuffle is on. Playback is not started.
			String musicUrl = this.listMusics.get(listCurrent.get(currentIndex)).getMusicUrl();
			// Turned into a library index first, so if no URL matches, the same library index is
			// used in the new list (reduced modulo its size by loadCurrentList); if several match,
			// the last one wins.
			currentIndex = listCurrent.get(currentIndex);
			for (int i = 0; i < listMusics.size(); ++i) {
				if (listMusics.get(i).getMusicUrl().equals(musicUrl))
					currentIndex = i;
			}
		} else {
			currentIndex = 0;
		}
		// If the new list is empty, loadCurrentList changes nothing, though currentIndex has
		// already been rewritten here.
		getInstance().loadCurrentList(context, listMusics, categorie, indexCategorie, currentIndex, isShuffleActivated,
				false);
	}

	@Override
	public void onLoadMusicsFinish() {
		// categorie picks which callback rebuilds the list, using indexCategorie: 0 here for all
		// tracks, 1 artists, 2 albums, 3 playlists.
		if (categorie == 0) {
			ArrayList<Music> listMusics = Library.getInstance().getMusicsForPlayer();
			loadMusicsFromLibrary(listMusics);
		}
	}

	@Override
	public void onLoadArtistsFinish() {
		if (categorie == 1) {
			ArrayList<IItemList> listMusics = Library.getInstance().getMusicsForArtistIndexForUI(context, indexCategorie);
			ArrayList<Music> listMusics2 = LibraryUtils.convertItemsListToE(listMusics);
			loadMusicsFromLibrary(listMusics2);
		}
	}

	@Override
	public void onLoadAlbumsFinish() {
		if (categorie == 2) {
			ArrayList<IItemList> listMusics = Library.getInstance().getMusicsForAlbumIndexForUI(context, indexCategorie);
			ArrayList<Music> listMusics2 = LibraryUtils.convertItemsListToE(listMusics);
			loadMusicsFromLibrary(listMusics2);
		}
	}

	@Override
	public void onLoadPlaylistsFinish() {
		if (categorie == 3) {
			ArrayList<IItemList> listMusics = Library.getInstance().getMusicsForPlaylistIndexForUI(context,
					indexCategorie);
			ArrayList<Music> listMusics2 = LibraryUtils.convertItemsListToE(listMusics);
			loadMusicsFromLibrary(listMusics2);
		}
	}
}

package sdk.android.djit.com.playermanagerandcurrentplaylist;

import android.content.Context;
import android.util.Log;

import app.library.item.SongItem;
import app.model.Track;
import app.network.rest.ResourceCaches;
import com.belberio.equalizerplus.model.TrackItem;

/**
 * EqualizerPlayer is designed to play {@link TrackItem}s, {@link SongItem}s and {@link OnlineTrack}s.
 * <p>It has a state and notify a listener when the state change.
 * <p>The state is necessary to control a player:
 * <ul>
 * <li>You MUST call the state method corresponding the current state of the player
 * (for example, You MUST NOT call pause WHILE the player is not playing)
 * </ul>
 * <p> The possible method to call depending on the state are described below:
 * <ul>
 * <li>Any state: {@link #setTrack(Track)}
 * <li>{@link #STATE_PREPARED}, {@link #STATE_PAUSED}: {@link #play()}, {@link #seekTo(int)}
 * <li>{@link #STATE_STARTED}: {@link #pause()}, {@link #seekTo(int)}, {@link #stop()}
 * (will stop player AND switch state to {@link #STATE_STOP} synchronously)
 * </ul>
 *
 * @see TrackItem
 * @see SongItem
 * @see OnlineTrack
 */
public class EqualizerPlayer implements Player.PlayerListener {
    /**
     * Tag for logs.
     */
    private static final String TAG = "EqualizerPlayer";
    /**
     * The {@link EqualizerPlayer} state when it is stopped and is ready to start.
     */
    public static final int STATE_STOP = 0;
    /**
     * The {@link EqualizerPlayer} state when it is preparing a track to play.
     */
    public static final int STATE_PREPARING = 1;
    /**
     * The {@link EqualizerPlayer} state when a track is asynchronously prepared for playback.
     */
    public static final int STATE_PREPARED = 2;
    /**
     * The {@link EqualizerPlayer} state when it is playing the current track.
     */
    public static final int STATE_STARTED = 3;
    /**
     * The {@link EqualizerPlayer} state when it is pausing the playing of the current track.
     */
    public static final int STATE_PAUSED = 4;
    /**
     * The {@link EqualizerPlayer} state when it is completed / finished the current track.
     */
    public static final int STATE_COMPLETED = 5;


    /**
     * The current track.
     */
    private Track currentTrack;


    /**
     * The media player.
     */
    private final Player player;
    /**
     * The effects control.
     */
    private final EqualizerControl effects;
    /**
     * The current state of the player.
     */
    private int state;
    /**
     * Listener for player state change.
     */
    private PlayerStateListener stateListener;
    /**
     * Application context.
     */
    private Context appContext;
    /**
     * Player identification tag.
     */
    private String name;

    /**
     * Object that will be the next track to play
     */
    private Track nextTrack;

    /**
     * Class constructor. The state of the player is by default at {@link #STATE_STOP}.
     */
    public EqualizerPlayer(final Context context, final String playerTag, final PlayerStateListener playerStateListener, ResourceCaches resourceCaches) {
        // All four arguments are required; resourceCaches is only checked for null here and is not
        // kept afterwards.
        if (context == null) {
            throw new IllegalArgumentException("Context can't not be null.");
        }
        if (playerStateListener == null) {
            throw new IllegalArgumentException("OnPlayerStateChangeListener can't be null");
        }
        if (resourceCaches == null) {
            throw new IllegalArgumentException("Rest download client can't be null.");
        }
        if (playerTag == null) {
            throw new IllegalArgumentException("Name can't be null");
        }

        // Only the application context is kept, so a player that outlives an Activity does not
        // hold on to it.
        this.appContext = context.getApplicationContext();
        this.stateListener = playerStateListener;
        this.player = new ExoMediaPlayer(appContext);
        // The cast holds because the player is always the ExoMediaPlayer built on the previous
        // line; the proxy forwards every call to that same instance.
        this.effects = createEffectsProxy((ExoMediaPlayer) this.player);
        // From here on, player callbacks reach this object; onPrepared and onCompletion throw if
        // they come from any other player.
        this.player.setListener(this);
        // The initial state is assigned directly, so the listener gets no STATE_STOP event at
        // construction.
        state = STATE_STOP;
        name = playerTag;
    }

    /**
     * Check whether a {@link Track} is supported by EQ Player or not.
     *
     * @param toCheck The track to check.
     * @throws IllegalArgumentException is the track not supported.
     */
    private void checkTrackSupported(Track toCheck) {
        // Any other Track type throws; null never gets here from setTrack because it returns
        // earlier.
        if (!(toCheck instanceof SongItem) && !(toCheck instanceof app.music.model.Track) && !(toCheck instanceof TrackItem)) {
            throw new IllegalArgumentException("Unsupported track. Found: " + toCheck);
        }
    }

    /**
     * Create an Effects Proxy object.
     * <p>
     * The implementation will redirect calls to effect methods to the media player.
     *
     * @param mediaPlayer The media to create the proxy for.
     * @return The EQ effects of the current player.
     */
    private EqualizerControl createEffectsProxy(final ExoMediaPlayer mediaPlayer) {
        // Every method forwards one-to-one to the media player; the bass boost level accessors go
        // to the preamp accessors.
        return new EqualizerControl() {

            @Override
            public void setEnabled(boolean enabled) {
                mediaPlayer.setEnabled(enabled);
            }

            @Override
            public boolean isEnabled() {
                return mediaPlayer.isEnabled();
            }

            @Override
            public void setBassBoostEnabled(boolean isActive) {
                mediaPlayer.setBassBoostEnabled(isActive);
            }

            @Override
            public float getPreamp() {
                return mediaPlayer.getPreamp();
            }

            @Override
            public void setPreamp(float preamp) {
                mediaPlayer.setPreamp(preamp);
            }

            @Override
            public void setBandLevel(short band, float level) {
                mediaPlayer.setBandLevel(band, level);
            }
        };
    }

    /**
     * Update the state of the player and notify the listener.
     *
     * @param newState the new state of the player.
     */
    private void setState(final int newState) {
        // The field is updated before the listener runs, so getState() inside the callback already
        // returns newState.
        state = newState;
        stateListener.onPlayerStateChanged(this, newState);
    }

    @Override
    public void onError(Player player) {
        // An error does not change the state; the listener receives the state the player was in
        // when the error came.
        Log.e(TAG, "onError: " + player + ". mState == " + state);
        stateListener.onPlayerTrackEnding(this, state);
    }

    @Override
    public void onPrepared(Player player) {
        // Events from another player are rejected, so a stray callback cannot promote nextTrack.
        if (player != this.player) {
            throw new IllegalArgumentException("Was preparing for " + this.player + " but receive an onPrepare for " + player);
        }

        //once prepared the nextTrack becomes the current one
        this.currentTrack = this.nextTrack;
        // Clearing nextTrack lets setTrack accept the same track object again, because setTrack
        // only ignores a track equal by reference to nextTrack.
        this.nextTrack = null;

        // currentTrack is switched before notifying, so the listener sees the new track with
        // STATE_PREPARED.
        setState(STATE_PREPARED);
    }

    @Override
    public void onBufferingStarted(Player player) {

    }

    @Override
    public void onCompletion(Player player) {
        if (player != this.player) {
            throw new IllegalArgumentException("onComplete was triggered on a player that is not the current player. Found: "
                    + player + " expected " + this.player);
        }
        // The track is cleared before notifying, so getCurrentTrack() returns null inside the
        // STATE_COMPLETED callback.
        currentTrack = null;
        setState(STATE_COMPLETED);
    }

    @Override
    public void onBufferingEnded(Player player) {
    }

    /**
     * Get the effects object to control EQ status.
     *
     * @return The current effects.
     */
    public EqualizerControl getEffects() {
        return effects;
    }

    /**
     * Get the current position when the track is playing.
     *
     * @return The current position of the track in the player.
     */
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Get the duration of the current track.
     *
     * @return the duration in milliseconds of the track. If the player is
     * preparing, it will be 0.
     */
    public int getDuration() {
        // While preparing, 0 is returned without asking the player.
        if (state == STATE_PREPARING) {
            return 0;
        }
        return player.getDuration();
    }

    /**
     * Get the buffered position of the current track.
     *
     * @return The position has been buffered, Or 0 when preparing.
     */
    public int getBufferedPosition() {
        // Same rule as getDuration: 0 while a track is being prepared.
        if (state == STATE_PREPARING) {
            return 0;
        }
        return player.getBufferedPosition();
    }

    /**
     * Return the current track.
     *
     * @return A {@link TrackItem}, {@link SongItem} or {@link OnlineTrack}, or {@code null} if no track set.
     */
    public Track getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Get the state of the player.
     *
     * @return One of the state.
     * @see #STATE_STOP
     * @see #STATE_PREPARING
     * @see #STATE_COMPLETED
     */
    public int getState() {
        return state;
    }

    /**
     * Check whether the player is playing or not.
     *
     * @return True if is playing, else false.
     */
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    /**
     * Pause the current playing track.
     */
    public void pause() {
        // Pausing is accepted only from STATE_STARTED; otherwise it is logged and the state stays
        // as it was.
        if (state == STATE_STARTED) {
            player.pause();
            setState(STATE_PAUSED);
        } else {
            Log.e(TAG, "Attempt to pause in an illegal state. State: " + state);
        }
    }

    /**
     * Play the current paused track.
     */
    public void play() {
        // Only STATE_PREPARED or STATE_PAUSED can start playback; from STOP or COMPLETED a new
        // setTrack is needed first.
        if (state == STATE_PREPARED || state == STATE_PAUSED) {
            player.start();
            setState(STATE_STARTED);
        } else {
            Log.e(TAG, "Attempt to play in an illegal state. State: " + state);
        }
    }

    /**
     * Prepare a new track.
     *
     * @param newTrack The new track to play or to prepare. {@code null} or the track already
     *                 being prepared is ignored.
     */
    public void setTrack(Track newTrack) {
        // Both checks are by reference: null and the object already being prepared are ignored,
        // but an equal yet distinct object starts a new preparation.
        if (newTrack == null || newTrack == nextTrack) {
            return;
        }

        // A SongItem without a music URL is dropped silently; the state and both tracks stay
        // unchanged.
        if (newTrack instanceof SongItem && ((SongItem) newTrack).getMusicUrl() == null) {
            return;
        }

        // Playback is stopped only when it is running; the state then goes straight to PREPARING
        // without a STATE_STOP notification.
        if (state == STATE_STARTED) {
            player.stop();
        }

        // An unsupported type throws before nextTrack or the state is touched; currentTrack stays
        // the old track until onPrepared.
        checkTrackSupported(newTrack);
        this.nextTrack = newTrack;
        // PREPARING is reported before the player is given the track, so the listener always sees
        // PREPARING before any PREPARED that follows.
        setState(STATE_PREPARING);

        player.setTrack(newTrack);
    }

    /**
     * Seek to a given position.
     *
     * @param position The wanted position to seek to.
     */
    public void seekTo(int position) {
        // A seek is allowed only once a track is prepared; in any other state it is ignored
        // without a log.
        if (state == STATE_STARTED || state == STATE_PAUSED || state == STATE_PREPARED) {
            player.seekTo(position);
        }
    }

    /**
     * Set the volume of the player, independent from the system and the application.
     *
     * @param volume The volume factor to set.
     */
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    /**
     * The id of this player: the hash of its tag.
     */
    public int getId() {
        return name.hashCode();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public String toString() {
        return "EqualizerPlayer:" + name;
    }

    /**
     * Stop the current track.
     */
    public void stop() {
        // Only a started player can be stopped; both tracks are cleared so a later onPrepared has
        // nothing to promote.
        if (state == STATE_STARTED) {
            player.stop();
            currentTrack = null;
            this.nextTrack = null;
            setState(STATE_STOP);
        } else {
            Log.e(TAG, "Attempt to stop in an illegal state. State: " + state);
        }
    }

    /**
     * The OnPlayerStateChangeListener allows to receive player events, such as state changed
     * or errors.
     */
    static public interface PlayerStateListener {
        /**
         * Notify the player has encountered an error while playing its track.
         *
         * @param player         The player that reported the error.
         * @param oldPlayerState The state of the player when the error occurred.
         */
        void onPlayerTrackEnding(final EqualizerPlayer player, final int oldPlayerState);

        /**
         * Notify the EqualizerPlayer state has changed.
         * Called each time the state change with the new player state as parameter.
         *
         * @param player   The player that has change it's state.
         * @param newState The new state.
         */
        void onPlayerStateChanged(final EqualizerPlayer player, final int newState);
    }
}

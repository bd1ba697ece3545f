/*
 * A singleton that plays a TrackList through two EqualizerPlayer objects, one active and one
 * standby, so the next track can be crossfaded in. Most commands only call setTrack. Actual
 * playback starts in onPlayerPrepared, once the active player reports STATE_PREPARED for the
 * playlist's current track and audio focus is granted. During a fade, fadeAnimator drives
 * setFadeProgress. When the active player then ends, handlePlayerEnded swaps the two references
 * and advances the playlist to match. Player callbacks also drive the wake lock and the single
 * PlaybackStateListener. Playlist state is restored through PlaylistStateStore once the local
 * music source has loaded, and saved by stopService.
 */
package sdk.android.djit.com.playermanagerandcurrentplaylist;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import android.support.annotation.Keep;

import com.nineoldandroids.animation.ObjectAnimator;
import app.model.CatalogItem;
import app.model.MediaItem;
import app.model.Track;
import app.model.AsyncResult;
import app.model.PlaylistRepositoryListener;
import app.model.App;
import app.library.LocalMusicSource;
import app.network.rest.ResourceCaches;
import app.util.Preconditions;

import com.belberio.equalizerplus.util.TrackEquality;

import sdk.android.djit.com.playermanagerandcurrentplaylist.events.HeadsetReceiver;
import sdk.android.djit.com.playermanagerandcurrentplaylist.events.PlayerEventReceiver;
import sdk.android.djit.com.playermanagerandcurrentplaylist.persistence.PlaylistStateStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Both players are built with this object as their listener, so every callback says which player
 * reported.
 */
public final class PlayerManager implements EqualizerPlayer.PlayerStateListener {

    /**
     * onFadeStarted is called from startCrossfade, onFadeCancelled from cancelCrossfade, and
     * onFadeCompleted from handlePlayerEnded after the swap. Listeners are called in registration
     * order.
     */
    public interface FadeChangedListener {

        void onFadeStarted();

        void onFadeCancelled();

        void onFadeCompleted();
    }

    /**
     * Puts wake-lock acquire and release onto this handler's looper, which is the looper of the
     * thread that creates it. Each request first removes pending messages of both kinds, so only
     * the latest request takes effect. Releases are delayed, so short gaps such as a track change
     * keep the lock.
     */
    private final static class WakeLockHandler extends Handler {

        /**
         * A requested release waits 30000 ms. Any acquire within that time removes the pending
         * release.
         */
        private final static long wakeLockTimeoutMs = TimeUnit.SECONDS.toMillis(30);

        private final static int WHAT_ACQUIRE_WAKE_LOCK = 1;
        private final static int WHAT_RELEASE_WAKE_LOCK = 2;

        private PowerManager.WakeLock wakeLock;

        public WakeLockHandler(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context can't be null.");
            }
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeLockHandler.class.getName());
            // The lock is not reference-counted, so the repeated acquire() calls from STARTED and
            // PREPARED states are all undone by a single release().
            wakeLock.setReferenceCounted(false);
        }

        /**
         * Clearing a pending delayed release here keeps the lock held. The acquire itself runs on
         * a later loop turn, not during this call.
         */
        public void acquireWakeLock() {
            removeMessages(WHAT_RELEASE_WAKE_LOCK);
            removeMessages(WHAT_ACQUIRE_WAKE_LOCK);
            sendEmptyMessage(WHAT_ACQUIRE_WAKE_LOCK);
        }

        /**
         * Each call restarts the 30 s countdown. Repeated pauses therefore push the release
         * further out instead of stacking releases.
         */
        public void releaseWakeLockDelayed() {
            removeMessages(WHAT_RELEASE_WAKE_LOCK);
            removeMessages(WHAT_ACQUIRE_WAKE_LOCK);
            sendEmptyMessageDelayed(WHAT_RELEASE_WAKE_LOCK, wakeLockTimeoutMs);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ACQUIRE_WAKE_LOCK:
                    wakeLock.acquire();
                    break;
                case WHAT_RELEASE_WAKE_LOCK:
                    wakeLock.release();
                    break;
                default:
                    // This class posts only the two what codes above, so any other message
                    // reaching this handler is rejected.
                    throw new IllegalArgumentException("Unsupported message. Found what: " + msg.what);
            }
        }
    }

    /**
     * Set once by getInstance. No method in this class clears it.
     */
    private static PlayerManager instance;

    /**
     * Only the first call uses its context, and only that context's application context. Later
     * calls return the existing object. Construction needs music source 0 from App and registers a
     * broadcast receiver.
     */
    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Lets callers that have no Context get the manager. It throws IllegalStateException until
     * getInstance has run at least once.
     */
    public static PlayerManager requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("PlayerManager not initialized. Please, call at least once PlayerManager#staticInit()");
        }
        return instance;
    }

    private WakeLockHandler wakeLockHandler;

    private PlaybackStateListener playbackListener;

    /**
     * Kept in registration order. Duplicates are not filtered, so a listener added twice is called
     * twice.
     */
    private List<FadeChangedListener> fadeListeners;

    /**
     * onPlayerStateChanged iterates over a copy of this list, so a listener may add or remove
     * itself during its callback.
     */
    private final List<AudioSessionListener> audioSessionListeners = new ArrayList<>();

    /** The track list managed for this player. */
    private TrackList playlist;

    /**
     * In this class, repeat mode 2 repeats the current track. Mode 1 uses resetIndex, or the first
     * track for a fade, when no next track remains. Any other mode stops at the end of the list.
     */
    private final RepeatModeController playOrder;

    /**
     * Scheduled whenever the active player starts or resumes without a fade. Cancelled by pause,
     * stopPlayback and setFadeEnabled(false).
     */
    private ProgressHandler fadeCheckHandler;

    protected Context appContext;
    protected AudioManager audioManager;

    /** A primary player (currently active). */
    protected EqualizerPlayer activePlayer;

    /** A secondary (inactive) player (overlapped during fading). */
    protected EqualizerPlayer standbyPlayer;

    protected AudioFocusHandler audioFocusListener;

    private boolean fadeEnabled;

    /**
     * Fade length in milliseconds. It starts at 0, and setFadeDuration limits it to the range 0 to
     * 20000.
     */
    private long fadeDuration;

    /**
     * The fade position from 0 to 1. It survives pause, so startCurrentTrack can continue a paused
     * fade from this value.
     */
    private float fadeProgress;

    /**
     * Animates the property named fadeProgress on this object, which resolves by reflection to
     * setFadeProgress.
     */
    private ObjectAnimator fadeAnimator;

    /**
     * This flag indicates that a crossfade is currently in progress.
     */
    protected boolean fading;

    private MediaSessionController mediaSessionController;

    protected HeadsetReceiver headsetReceiver;

    private String currentTitle = "";

    private final EqualizerControl equalizerControl;

    private PlayerManager(Context context) {
        super();

        if (context == null) {
            throw new IllegalArgumentException("Context can't be null.");
        }
        this.appContext = context.getApplicationContext();
        this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        this.playlist = new TrackList();
        this.mediaSessionController = new MediaSessionController(appContext, this, audioManager);
        this.audioFocusListener = new AudioFocusHandler(this);
        this.playOrder = new RepeatModeController();
        // The original context is passed here. WakeLockHandler only uses it to look up
        // PowerManager.
        this.wakeLockHandler = new WakeLockHandler(context);
        this.fadeListeners = new ArrayList<>();

        // A single cache instance is shared by both players.
        final ResourceCaches resourceCaches = new ResourceCaches();
        // These roles are only the starting ones. handlePlayerEnded swaps them after each
        // completed crossfade, so player_1 is not always the active player.
        this.activePlayer = new EqualizerPlayer(appContext, "player_1", this, resourceCaches);
        this.standbyPlayer = new EqualizerPlayer(appContext, "player_2", this, resourceCaches);
        // The 0 to 1 range is only the starting one. startCrossfade and startCurrentTrack set the
        // duration and the value range before each start.
        this.fadeAnimator = ObjectAnimator.ofFloat(this, "fadeProgress", 0.0F, 1.0F);
        this.fadeCheckHandler = new ProgressHandler(this);

        // wait for headset changes
        final IntentFilter headsetFilters = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Bluetooth ACL connect and disconnect events share the same receiver as wired headset
        // plugging.
        headsetFilters.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        headsetFilters.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        headsetFilters.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        headsetReceiver = new HeadsetReceiver();
        appContext.registerReceiver(headsetReceiver, headsetFilters);

        // The cast throws ClassCastException if source 0 is not a LocalMusicSource. A load state
        // of 1 restores at once. Any other state defers the restore to the first
        // onPlaylistsLoaded.
        final LocalMusicSource source = (LocalMusicSource) App.getInstance().getMusicSource(0);
        if (source.getLoadState() == 1) {
            PlaylistStateStore.restorePlayerState(appContext, this);
        } else {
            // restore the player state once the music source has loaded
            source.addListener(new PlaylistRepositoryListener() {

                @Override
                public void onPlaylistsLoaded(AsyncResult.MusicSourceResult<CatalogItem> result) {
                    // Removing the listener first means the restore runs at most once, even if
                    // more load events arrive.
                    source.removeListener(this);
                    // PlayerManager.this is needed because a bare this refers to the anonymous
                    // listener. Even on the immediate path above, the static instance field is
                    // still null while the constructor runs.
                    PlaylistStateStore.restorePlayerState(appContext, PlayerManager.this);
                }
            });
        }

        // Created last, because it captures each player's effects object. Those captures stay
        // bound to the original two players, even after handlePlayerEnded swaps their roles.
        this.equalizerControl = createDualEqualizer();
    }

    /**
     * At most one listener is kept. When it is null, state changes are simply not reported.
     */
    private void notifyListener(int playerId, int state) {
        if (playbackListener != null) {
            playbackListener.onStateChanged(playerId, state);
        }
    }

    /**
     * Only the standby player is loaded here. Its later STATE_PREPARED starts it in
     * onPlayerPrepared, and only while fading is true.
     */
    private void loadNextTrack(Track track) {
        if (track == null) {
            return;
        }
        standbyPlayer.setTrack(track);
    }

    /**
     * fading is cleared first, so a late STATE_PREPARED from the standby player no longer starts
     * it. The animator is cancelled before the volume is reset, so no further frame lowers the
     * volume again.
     */
    private void cancelCrossfade() {
        fading = false;

        fadeAnimator.cancel();

        if (standbyPlayer.isPlaying()) {
            standbyPlayer.stop();
        }

        // Undoes any partial fade-out on the active player. The stopped standby's volume is left
        // as it is, because setFadeProgress sets it on the next fade.
        activePlayer.setVolume(1.0f);

        // restart progress updates
        if (activePlayer.isPlaying()) {
            fadeCheckHandler.scheduleFadeCheck();
        }

        int size = fadeListeners.size();
        for (int i = 0; i < size; i++) {
            fadeListeners.get(i).onFadeCancelled();
        }
    }

    /**
     * Setters write the same value to both players, so the two stay matched whichever one is
     * active. Getters read only the first player's effects.
     */
    private EqualizerControl createDualEqualizer() {
        final EqualizerControl activeEffects = activePlayer.getEffects();
        final EqualizerControl standbyEffects = standbyPlayer.getEffects();
        return new EqualizerControl() {

            @Override
            public void setEnabled(boolean enable) {
                activeEffects.setEnabled(enable);
                standbyEffects.setEnabled(enable);
            }

            @Override
            public void setBassBoostEnabled(boolean bassBoostEnabled) {
                activeEffects.setBassBoostEnabled(bassBoostEnabled);
                standbyEffects.setBassBoostEnabled(bassBoostEnabled);
            }

            @Override
            public void setBandLevel(short equalizerBand, float equalizerBandLevel) {
                activeEffects.setBandLevel(equalizerBand, equalizerBandLevel);
                standbyEffects.setBandLevel(equalizerBand, equalizerBandLevel);
            }

            @Override
            public void setPreamp(float preamp) {
                activeEffects.setPreamp(preamp);
                standbyEffects.setPreamp(preamp);
            }

            @Override
            public float getPreamp() {
                return activeEffects.getPreamp();
            }

            @Override
            public boolean isEnabled() {
                return activeEffects.isEnabled();
            }
        };
    }

    @Keep
    public void setFadeProgress(float progress) {
        this.fadeProgress = progress;
        activePlayer.setVolume(1.0f - fadeProgress);
        standbyPlayer.setVolume(fadeProgress);
    }

    /**
     * An end reported by the standby player is ignored. Without a fade, the next track is loaded
     * through skipNext. With a fade, the standby is already playing the next track, so it is
     * promoted without reloading.
     */
    private void handlePlayerEnded(EqualizerPlayer player) {
        // handle end of playback when main (active) player ends
        if (player == activePlayer) {
            // normal play mode
            if (!fading) {
                skipNext();
            } else {
                // crossfade completed
                // swap active and standby player references
                fading = false;

                // Stopping the animator before setting full volumes keeps a late frame from
                // overwriting them.
                fadeAnimator.cancel();

                activePlayer.setVolume(1.0f);
                standbyPlayer.setVolume(1.0f);

                EqualizerPlayer newActivePlayer = standbyPlayer;
                standbyPlayer = activePlayer;
                activePlayer = newActivePlayer;

                // fast-forward the queue
                int repeatMode = playOrder.getRepeatMode();
                if (repeatMode == 1 && playlist.peekNext() == null) {
                    playlist.resetIndex();
                } else if (repeatMode != 2) {
                    playlist.next();
                }

                // update remote control display
                mediaSessionController.broadcastMetaChanged();

                // generate a media play broadcast
                PlayerEventReceiver.sendPlayerStateBroadcast(appContext, true, true);

                // Restarts periodic checks for the newly active player, so its own ending can
                // trigger the next fade.
                fadeCheckHandler.scheduleFadeCheck();

                int size = fadeListeners.size();
                for (int i = 0; i < size; i++) {
                    fadeListeners.get(i).onFadeCompleted();
                }
            }
        }
    }

    /**
     * The active player may have prepared the playlist's current track; then focus is requested
     * and it plays. The standby may have prepared during a fade; then it plays, relying on focus
     * already being held. If the active player prepared some other track, the current track is
     * loaded instead, and it will report STATE_PREPARED again. All other cases do nothing.
     */
    private void onPlayerPrepared(EqualizerPlayer player) {
        final Track localTrack = playlist.getCurrentTrack();
        final Track currentTrack = activePlayer.getCurrentTrack();

        // the active player has prepared the current track of the playlist
        if (player == activePlayer && currentTrack != null && localTrack != null && MediaItem.MediaItemEquality.areEqual(currentTrack, localTrack)) {
            // If focus is denied, the prepared track does not play and nothing is broadcast.
            final int focus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                activePlayer.play();

                // update remote control playback
                mediaSessionController.broadcastMetaChanged();

                // generate a media play broadcast
                PlayerEventReceiver.sendPlayerStateBroadcast(appContext, true, true);

                currentTitle = currentTrack.getTitle();
                fadeCheckHandler.scheduleFadeCheck();
            }
        } else if (player == standbyPlayer && fading) {
            // assume that we had been playing and that focus had been successfully gained
            // earlier when playback had started
            standbyPlayer.play();
        } else if (player == activePlayer) {
            // just load the newly selected/changed track..
            activePlayer.setTrack(localTrack);
        }
    }

    public boolean isFading() {
        return fading;
    }

    /**
     * Besides a null activePlayer, this returns false whenever the active player reports that it
     * is not playing.
     */
    public boolean isPlaying() {
        return activePlayer != null && activePlayer.isPlaying();
    }

    public boolean hasNextTrack() {
        return playlist.peekNext() != null;
    }

    /**
     * Only the playlist order changes. The loaded track and the player are not touched.
     */
    public void toggleShuffle() {
        if (playlist.isShuffled()) {
            playlist.restoreOrder();
        } else {
            playlist.shuffle();
        }
    }

    public boolean isShuffleEnabled() {
        return playlist.isShuffled();
    }

    /**
     * The audio session of the active player.
     */
    public int getAudioSessionId() {
        // This value changes after each completed crossfade, because the two players swap roles.
        return activePlayer.getAudioSessionId();
    }

    /**
     * The listener hears each state of each player with the player's audio session.
     */
    public void addAudioSessionListener(AudioSessionListener listener) {
        audioSessionListeners.add(listener);
    }

    public void removeAudioSessionListener(AudioSessionListener listener) {
        audioSessionListeners.remove(listener);
    }

    public void moveTrack(int pos1, int pos2) {
        playlist.moveTrack(pos1, pos2);
    }

    /**
     * Advances to the next track; startCurrentTrack resumes the current one.
     */
    public void skipNext() {
        // when the playlist is empty, we won't have a track to start play.
        if (playlist.isEmpty() || activePlayer == null) {
            return;
        }

        // first: cancel cross fade if one is running
        if (fading) {
            // Cancelling first stops the standby and restores full volume before the active player
            // is reloaded.
            cancelCrossfade();
        }

        // when repeating one track (single loop), then just reset the active player
        // position to the beginning.
        if (playOrder.getRepeatMode() == 2) {
            // In mode 2 a playing player restarts in place. Otherwise startCurrentTrack either
            // resumes the loaded track or reloads it.
            if (activePlayer.isPlaying()) {
                activePlayer.seekTo(0);
            } else {
                startCurrentTrack();
            }
        } else {
            // normal play mode (fetch next track)
            Track track = playlist.next();
            if (track != null) {
                currentTitle = track.getTitle();
                PlayerEventReceiver.sendPlayerStateBroadcast(appContext, false, true);
                // setTrack only starts loading. Playback begins in onPlayerPrepared once this same
                // track reports STATE_PREPARED.
                activePlayer.setTrack(track);
            } else if (playOrder.getRepeatMode() == 1) {
                // when repeating list, we automatically reset list index
                // for a new loop.
                playlist.resetIndex();
                // send app broadcast with the first item now
                currentTitle = playlist.getCurrentTrack().getTitle();
                PlayerEventReceiver.sendPlayerStateBroadcast(appContext, false, true);
                activePlayer.setTrack(playlist.getCurrentTrack());
            } else {
                // At the end of the list in any mode other than 1 or 2, playback stops.
                stopPlayback();
            }
        }
    }

    public void toggleRepeat() {
        playOrder.cycleRepeatMode();
    }

    /**
     * Does nothing unless the active player is playing. During a fade it freezes the animator and
     * pauses the standby. fading stays true and fadeProgress keeps its value, so startCurrentTrack
     * can continue the fade.
     */
    public void pause() {
        if (activePlayer.isPlaying()) {
            activePlayer.pause();

            // generate a media pause broadcast
            mediaSessionController.broadcastPlayStateChanged(false);

            fadeCheckHandler.cancelFadeCheck();

            if (fading) {
                fadeAnimator.cancel();
                standbyPlayer.pause();
            }

            PlayerEventReceiver.sendPlayerStateBroadcast(appContext, true, false);
        }
    }

    /**
     * The active player may already hold the playlist's current track and be idle; then it resumes
     * in place once focus is granted. In every other case, including a different track, no track,
     * or already playing, the current track is reloaded and plays once prepared.
     */
    public void startCurrentTrack() {
        if (playlist.isEmpty()) {
            return;
        }
        Track nextTrack = playlist.getCurrentTrack();
        // continue at the current track...
        Track currentTrack = activePlayer.getCurrentTrack();
        if (currentTrack != null && MediaItem.MediaItemEquality.areEqual(currentTrack, nextTrack) && !activePlayer.isPlaying()) {
            final int focus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                activePlayer.play();

                // generate a media play broadcast
                PlayerEventReceiver.sendPlayerStateBroadcast(appContext, true, false);
                mediaSessionController.broadcastPlayStateChanged(true);

                if (fading) {
                    // A paused fade resumes from the saved fadeProgress up to 1, over the time
                    // left in the track. For example, with a duration of 200000 and a position of
                    // 195000, the fade runs for 5000 ms.
                    int currentPosition = activePlayer.getCurrentPosition();
                    int fadeMargin = activePlayer.getDuration() - currentPosition;

                    standbyPlayer.play();

                    fadeAnimator.setDuration(fadeMargin);
                    fadeAnimator.setFloatValues(fadeProgress, 1.0f);
                    fadeAnimator.start();
                } else {
                    fadeCheckHandler.scheduleFadeCheck();
                }
            }
        } else {
            activePlayer.setTrack(playlist.getCurrentTrack());
        }
    }

    /**
     * The list must be non-null and non-empty. It replaces the playlist, and then the playlist's
     * current track is started.
     */
    public void playTrackList(List<Track> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            throw new IllegalArgumentException("Track list cannot be null or empty.");
        }
        playlist.setTracks(tracks);
        startCurrentTrack();
    }

    /**
     * Unlike startCurrentTrack, this always reloads, even when the same track is already loaded.
     */
    public void playTrack(Track track) {
        selectTrack(track);
        activePlayer.setTrack(playlist.getCurrentTrack());
    }

    public void skipPrevious() {
        if (playlist.isEmpty()) {
            return;
        }

        if (fading) {
            cancelCrossfade();
        }

        // From 3000 ms into a track, going back restarts it instead of moving to the previous
        // track. A started player only seeks, a paused one also plays and broadcasts, and any
        // other state reloads the track.
        if (activePlayer.getCurrentPosition() >= 3000) {
            int playerState = activePlayer.getState();
            if (playerState == EqualizerPlayer.STATE_STARTED) {
                activePlayer.seekTo(0);
            } else if (playerState == EqualizerPlayer.STATE_PAUSED) {
                activePlayer.seekTo(0);
                activePlayer.play();
                PlayerEventReceiver.sendPlayerStateBroadcast(appContext, true, false);
            } else {
                activePlayer.setTrack(playlist.getCurrentTrack());
            }
        } else if (playOrder.getRepeatMode() == 2) {
            if (activePlayer.isPlaying()) {
                activePlayer.seekTo(0);
            } else {
                startCurrentTrack();
            }
        } else {
            // When previous() returns null, nothing happens. Mode 1 does not wrap backwards.
            Track track = playlist.previous();
            if (track != null) {
                currentTitle = track.getTitle();
                PlayerEventReceiver.sendPlayerStateBroadcast(appContext, false, true);
                activePlayer.setTrack(track);
            }
        }
    }

    /**
     * MediaItemEquality decides whether the current item itself changed; TrackEquality decides
     * whether its details did. A changed item while playing goes through skipNext(); otherwise a
     * details change only broadcasts.
     */
    public void refreshCurrentTrack() {
        Track currentTrackBefore = getCurrentTrack();
        playlist.reloadTracks();
        Track currentTrackAfter = getCurrentTrack();

        // With both values null there is nothing to compare or reload.
        if (currentTrackBefore == null && currentTrackAfter == null) {
            return;
        }

        boolean trackChanged = !MediaItem.MediaItemEquality.areEqual(currentTrackBefore, currentTrackAfter);
        boolean changedMetaInfo = !TrackEquality.isSameTrack(currentTrackBefore, currentTrackAfter);

        if (trackChanged && isPlaying()) {
            skipNext();
        } else if (changedMetaInfo) {
            PlayerEventReceiver.sendPlayerStateBroadcast(appContext, false, true);
        }

    }

    /**
     * In mode 2 the fade goes into the current track again. Otherwise it goes into the next track,
     * and in mode 1 falls back to the first track when none remains. The fade starts only if that
     * track is longer than fadeDuration; otherwise fading is set to false.
     */
    void startCrossfade() {
        Track loadTrack = null;
        int repeatMode = playOrder.getRepeatMode();
        if (repeatMode == 2) {
            loadTrack = playlist.getCurrentTrack();
        } else {
            loadTrack = playlist.peekNext();
        }

        if (repeatMode == 1 && loadTrack == null) {
            loadTrack = playlist.getTracks().get(0);
        }

        // only crossfade with tracks that contain a certain minimum duration
        if (loadTrack != null && loadTrack.getDuration() > fadeDuration) {
            fading = true;

            final int currentPosition = activePlayer.getCurrentPosition();
            // The fade length is the time left in the active track, with a minimum of 500 ms. For
            // example, a duration of 180000 and a position of 176000 give 4000 ms, and a position
            // past the end gives 500 ms.
            final int fadeMargin = Math.max(500, activePlayer.getDuration() - currentPosition);

            // The standby plays only after it reports STATE_PREPARED while fading. Until then, the
            // animator lowers the active volume while the standby is not yet playing.
            loadNextTrack(loadTrack);

            fadeAnimator.cancel();
            fadeAnimator.setDuration(fadeMargin);
            fadeAnimator.setFloatValues(0.0f, 1.0f);
            fadeAnimator.start();
            int size = fadeListeners.size();
            for (int i = 0; i < size; i++) {
                fadeListeners.get(i).onFadeStarted();
            }
        } else {
            fading = false;
        }
    }

    /**
     * null throws IllegalArgumentException. A listener added twice is stored twice.
     */
    public void registerFadeListener(FadeChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OnPlayerManagerFadeChangedListener must not be null.");
        }
        fadeListeners.add(listener);
    }

    public int getActivePlayerId() {
        return activePlayer.getId();
    }

    public void addPlayOrderListener(RepeatModes.PlayOrderListener listener) {
        this.playOrder.addListener(listener);
    }

    public void removePlayOrderListener(RepeatModes.PlayOrderListener listener) {
        this.playOrder.removeListener(listener);
    }

    public int getCurrentPosition() {
        return activePlayer.getCurrentPosition();
    }

    public void clearHistory() {
        playlist.restoreOrder();
    }

    public Track getCurrentTrack() {
        return playlist.getCurrentTrack();
    }

    public int getDuration() {
        return activePlayer.getDuration();
    }

    public int getCurrentIndex() {
        return playlist.getCurrentIndex();
    }

    public void registerPlaylistListener(TrackList.TrackListListener listener) {
        playlist.addListener(listener);
    }

    public void unregisterPlaylistListener(TrackList.TrackListListener listener) {
        playlist.removeListener(listener);
    }

    public int getPlayOrderMode() {
        return playOrder.getRepeatMode();
    }

    public void removeFadeListener(FadeChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OnPlayerManagerFadeChangedListener must not be null.");
        }
        fadeListeners.remove(listener);
    }

    public Track getNextTrack() {
        return playlist.peekNext();
    }

    /**
     * The current track is matched by reference, not by MediaItemEquality. The playing flag and
     * the current track are read before removal, because removal can change the current index.
     */
    public void removeTrack(Track removeTrack) {
        Track currentTrack = playlist.getCurrentTrack();
        final boolean playing = activePlayer.isPlaying();
        final boolean removeActiveTrack = currentTrack == removeTrack;
        playlist.removeTrack(removeTrack);
        // If the removed track was current but nothing was playing, the active player keeps the
        // old track. A later startCurrentTrack sees the mismatch and reloads.
        if (removeActiveTrack) {
            PlayerEventReceiver.sendPlayerStateBroadcast(appContext, false, true);
            if (playing && playlist.isEmpty()) {
                stopPlayback();
            } else if (playing) {
                activePlayer.setTrack(playlist.getCurrentTrack());
            }
        }
    }

    /**
     * Saves the current player state.
     */
    public void stopService() {
        // Only persists state. The players are not stopped and the wake lock is not touched.
        PlaylistStateStore.savePlayerState(appContext, this);
    }

    public void clearPlaylist() {
        playlist.clear();
        stopPlayback();
    }

    public void appendTrack(Track track) {
        addTrack(track, true);
    }

    public void insertAndPlayTrack(Track track) {
        playlist.insertAtCurrent(track);
        startCurrentTrack();
    }

    /**
     * Works when nothing is playing. It cancels any fade, stops the active player only if it is
     * playing, and always sends the paused broadcasts.
     */
    public void stopPlayback() {
        if (fading) {
            cancelCrossfade();
        }

        if (activePlayer.isPlaying()) {
            activePlayer.stop();
        }

        currentTitle = null;

        fadeCheckHandler.cancelFadeCheck();
        // generate a media pause broadcast
        mediaSessionController.broadcastPlayStateChanged(false);
        PlayerEventReceiver.sendPlayerStateBroadcast(appContext, true, false);
    }

    /**
     * Seeks first, then cancels any fade. cancelCrossfade then reschedules the fade check from the
     * new position if the player is playing.
     */
    public void seekTo(int progress) {
        activePlayer.seekTo(progress);

        if (fading) {
            cancelCrossfade();
        }
    }

    public void setPlaybackListener(PlaybackStateListener listener) {
        playbackListener = listener;
    }

    /**
     * Moves only the playlist index and broadcasts. No player is loaded, which is why playTrack
     * calls setTrack afterwards.
     */
    public void selectTrack(Track track) {
        Preconditions.checkNotNull(track);
        playlist.selectTrack(track);
        currentTitle = track.getTitle();
        PlayerEventReceiver.sendPlayerStateBroadcast(appContext, false, true);
    }

    /**
     * Broadcasts only when notifyChange is true and the list was empty before the append. The
     * track is not loaded into a player.
     */
    public void addTrack(Track track, boolean notifyChange) {
        Preconditions.checkNotNull(track);
        boolean currentEmpty = playlist.isEmpty();
        playlist.appendTrack(track);
        if (notifyChange && currentEmpty) {
            PlayerEventReceiver.sendPlayerStateBroadcast(appContext, false, true);
        }
    }

    /**
     * Unlike addTrack, filling an empty list here also loads its current track into the active
     * player.
     */
    public void appendTracks(List<Track> tracks) {
        boolean currentEmpty = playlist.isEmpty();
        playlist.appendTracks(tracks);
        if (currentEmpty) {
            Track currentTrack = playlist.getCurrentTrack();
            if (currentTrack != null) {
                currentTitle = currentTrack.getTitle();
                PlayerEventReceiver.sendPlayerStateBroadcast(appContext, false, true);
                activePlayer.setTrack(currentTrack);
            }
        }
    }

    public List<Track> getTrackList() {
        return playlist.getTracks();
    }

    /**
     * An empty list is accepted here, unlike in playTrackList. The players are not touched, so the
     * active player may still hold a track that is no longer in the list.
     */
    public void replaceTrackList(List<Track> tracks) {
        if (tracks == null) {
            throw new IllegalArgumentException("Track list can't be null");
        }
        playlist.clear();
        playlist.appendTracks(tracks);
    }

    public void enqueueTrack(Track nextTrack) {
        boolean currentEmpty = playlist.isEmpty();
        playlist.addNext(nextTrack);
        if (currentEmpty) {
            PlayerEventReceiver.sendPlayerStateBroadcast(appContext, false, true);
        }
    }

    /**
     * Acts only in STATE_STARTED when the current index is not the last. With 6 tracks, index 4
     * qualifies and index 5 does not. It is then handled as if STATE_COMPLETED had been reported.
     */
    @Override
    public void onPlayerTrackEnding(EqualizerPlayer player, int state) {
        // On the last track nothing happens here. Its end is handled through STATE_COMPLETED in
        // onPlayerStateChanged.
        if (state == EqualizerPlayer.STATE_STARTED && playlist.getCurrentIndex() < playlist.getTrackCount() - 1) {
            handlePlayerEnded(player);
            wakeLockHandler.releaseWakeLockDelayed();
            notifyListener(player.getId(), EqualizerPlayer.STATE_COMPLETED);
        }
    }

    /**
     * Audio-session listeners hear every state from both players. COMPLETED and PAUSED schedule
     * the delayed wake-lock release. PREPARED, PREPARING and STARTED acquire the lock. STOP only
     * notifies. Any other state reaches only the audio-session listeners.
     */
    @Override
    public void onPlayerStateChanged(EqualizerPlayer player, int state) {
        for (AudioSessionListener listener : new ArrayList<>(audioSessionListeners)) {
            listener.onAudioSessionStateChanged(player.getAudioSessionId(), state);
        }
        if (state == EqualizerPlayer.STATE_COMPLETED) {
            // handlePlayerEnded runs before the listener is notified, so the listener already sees
            // the swapped or advanced state.
            handlePlayerEnded(player);
            wakeLockHandler.releaseWakeLockDelayed();
            notifyListener(player.getId(), EqualizerPlayer.STATE_COMPLETED);
        } else if (state == EqualizerPlayer.STATE_PREPARED) {
            onPlayerPrepared(player);
            wakeLockHandler.acquireWakeLock();
            notifyListener(player.getId(), EqualizerPlayer.STATE_PREPARED);
        } else if (state == EqualizerPlayer.STATE_PREPARING) {
            wakeLockHandler.acquireWakeLock();
            notifyListener(player.getId(), EqualizerPlayer.STATE_PREPARING);
        } else if (state == EqualizerPlayer.STATE_STARTED) {
            wakeLockHandler.acquireWakeLock();
            notifyListener(player.getId(), EqualizerPlayer.STATE_STARTED);
        } else if (state == EqualizerPlayer.STATE_PAUSED) {
            wakeLockHandler.releaseWakeLockDelayed();
            notifyListener(player.getId(), EqualizerPlayer.STATE_PAUSED);
        } else if (state == EqualizerPlayer.STATE_STOP) {
            notifyListener(player.getId(), EqualizerPlayer.STATE_STOP);
        }
    }

    /**
     * For example, with fadeDuration 8000 and a duration of 200000, a fade becomes due once the
     * position passes 192000. A track no longer than fadeDuration never qualifies. With
     * fadeDuration 0, the position would have to pass the duration.
     */
    boolean isFadeDue() {
        // do not reenter this method if crossfade has begun
        if (fading) {
            return false;
        }
        // we don't need to fade if no player is active
        if (activePlayer == null) {
            return false;
        }
        // we don't need to fade if we are not currently playing
        if (!activePlayer.isPlaying()) {
            return false;
        }
        // ...or there is no current track.
        if (playlist.getCurrentTrack() == null) {
            return false;
        }
        // ...or we have no fade at all
        if (!fadeEnabled) {
            return false;
        }
        int currentPosition = activePlayer.getCurrentPosition();
        long duration = activePlayer.getDuration();
        // calculate whether the fadeDuration would overlap with the tracks end, if this is true then
        // start aligning fade
        return duration > fadeDuration && currentPosition > (duration - fadeDuration);
    }

    public void shufflePlaylist() {
        playlist.shuffle();
    }

    /**
     * @return Returns the selected fade duration in millis.
     */
    public long getFadeDuration() {
        return fadeDuration;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    public void setPlayOrderMode(int order) {
        playOrder.setRepeatMode(order);
    }

    /**
     * Starts or stops the periodic check at once to match the new setting. Disabling does not
     * cancel a fade that is already running.
     */
    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;

        if (fadeEnabled && activePlayer.isPlaying()) {
            fadeCheckHandler.scheduleFadeCheck();
        } else {
            fadeCheckHandler.cancelFadeCheck();
        }
    }

    /**
     * Accepts 0 to 20000 ms, both ends included. Any other value throws and leaves the old value.
     * A new value applies to the next isFadeDue or startCrossfade, not to a fade already running.
     */
    public void setFadeDuration(long fadeDuration) {
        if (fadeDuration < 0 || fadeDuration > 20000L) {
            throw new IllegalArgumentException("Invalid fade duration. Range [0, MAX_FADE_DURATION]. Found: " + fadeDuration);
        }
        this.fadeDuration = fadeDuration;
    }

    /**
     * Returns the combined control built in the constructor. Its setters affect both players.
     */
    public EqualizerControl getEqualizer() {
        return equalizerControl;
    }
}

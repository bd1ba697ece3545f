/*
 * Stand-in for ExoPlayer 2 (not served here): the part the player SDK uses, playing through
 * android.media.MediaPlayer. Listeners hear each change of the playback state (buffering while
 * MediaPlayer prepares, ready, ended) and each error, on the thread that made the player.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setPlaybackState(Player.STATE_READY);
                if (playWhenReady) {
                    mediaPlayer.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlaybackState(Player.STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new IllegalStateException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Loads the source's URI; the player buffers, then is ready (and plays if asked to).
     */
    public void prepare(MediaSource mediaSource) {
        mediaPlayer.reset();
        try {
            // A source other than ExtractorMediaSource fails this cast and reaches onPlayerError,
            // unlike ExoPlayer, which takes any MediaSource.
            mediaPlayer.setDataSource(context, ((ExtractorMediaSource) mediaSource).getUri());
            setPlaybackState(Player.STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Listeners hear no change of playWhenReady, unlike ExoPlayer, which calls
        // onPlayerStateChanged.
        this.playWhenReady = playWhenReady;
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void stop() {
        if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
            mediaPlayer.stop();
        }
        setPlaybackState(Player.STATE_IDLE);
    }

    public void seekTo(long positionMs) {
        // A seek before the player is ready is dropped, while ExoPlayer keeps it for later.
        if (isLoaded()) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public long getCurrentPosition() {
        return isLoaded() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 0 while nothing is loaded.
     */
    public long getDuration() {
        // ExoPlayer gives C.TIME_UNSET here instead.
        return isLoaded() ? mediaPlayer.getDuration() : 0;
    }

    /**
     * MediaPlayer reads the whole stream it opened: once loaded, all of it counts as buffered.
     */
    public long getBufferedPosition() {
        return getDuration();
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    private boolean isLoaded() {
        return playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED;
    }

    private void setPlaybackState(int state) {
        if (state != playbackState) {
            playbackState = state;
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    private void fail(Exception e) {
        Log.e("SimpleExoPlayer", "playback failed", e);
        // This move to idle reaches no onPlayerStateChanged, unlike ExoPlayer.
        playbackState = Player.STATE_IDLE;
        ExoPlaybackException error = new ExoPlaybackException(e);
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }
}

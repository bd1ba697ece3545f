package sdk.android.djit.com.playermanagerandcurrentplaylist;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.belberio.equalizerplus.model.TrackItem;
import com.google.android.exoplayer2.c1.f0;
import com.google.android.exoplayer2.i0;
import com.google.android.exoplayer2.k0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.t0;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.r;
import com.google.android.exoplayer2.v;
import com.google.android.exoplayer2.video.o;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.x;

import app.library.item.SongItem;
import app.model.Track;

/**
 * Wraps one player instance so the Player and EqualizerControl calls share the same playback and
 * the same AudioEffectProcessor. Listener callbacks always receive this wrapper.
 */
class ExoMediaPlayer implements Player, EqualizerControl {

    private final t0 player;
    /**
     * Built as a field initializer, so it already exists when the constructor hands it to
     * EqualizerRenderersFactory. The equalizer setters below act on that shared instance.
     */
    private final AudioEffectProcessor audioEffects = new AudioEffectProcessor();
    private final r dataSourceFactory;
    /**
     * May be null. Every callback checks it, so events raised before setListener are dropped.
     */
    private Player.PlayerListener listener;

    private boolean playWhenReady = false;



    ExoMediaPlayer(Context context) {
        com.google.android.exoplayer2.upstream.p bandwidthMeter = new com.google.android.exoplayer2.upstream.p.b_2(context).a();

        dataSourceFactory = new r(context, f0.M(context, context.getString(R.string.application_name)), bandwidthMeter);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        player = x.a(context, new EqualizerRenderersFactory(context, audioEffects), trackSelector);
        // Only playback state codes 2, 3 and 4 are forwarded, as buffering, ready and completed.
        // Any other state is ignored.
        player.L(new k0.a_2() {

            @Override
            public void y(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case 4:
                        if (listener != null) {
                            listener.onPlaybackCompleted(ExoMediaPlayer.this);
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onPlayerBuffering(ExoMediaPlayer.this);
                        }
                        break;
                    case 3:
                        if (listener != null){
                            listener.onPlayerReady(ExoMediaPlayer.this);
                        }
                        ExoMediaPlayer.this.playWhenReady = playWhenReady;
                        break;
                    default:
                        //do nothing
                        break;
                }
            }

            @Override
            public void J(TrackGroupArray trackGroupArray, com.google.android.exoplayer2.trackselection.g trackSelectionArray) {
            }

            @Override
            public void c(i0 playbackParameters) {

            }

            @Override
            public void e(boolean isLoading) {

            }

            @Override
            public void j(w error) {
                // The error object is not passed on, so listeners only learn that playback failed.
                if (listener != null){
                    listener.onPlayerError(ExoMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public int getBufferedPosition() {
        return (int) player.P();
    }

    @Override
    public void setVolume(float volume) {
        player.W(volume);
    }

    @Override
    public void setEnabled(boolean enabled) {
        audioEffects.setEnabled(enabled);
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.d();
    }

    @Override
    public void seekTo(int msecPosition) {
        // The target is clamped between 0 and the buffered position. With 30000 ms buffered,
        // seekTo(45000) goes to 30000 and seekTo(-5) goes to 0.
        msecPosition = Math.min(Math.max(0, msecPosition), getBufferedPosition());
        player.c(msecPosition);
    }

    @Override
    public void setBassBoostEnabled(boolean enabled) {
        audioEffects.setBassBoostEnabled(enabled);
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setBandLevel(short band, float bandLevel) {
        audioEffects.setBandLevel(band, bandLevel);
    }

    @Override
    public void setTrack(Track track) {
        Uri streamUri;
        // The stream URI depends on the concrete track type. A null track or any other type throws
        // IllegalArgumentException before the player is touched.
        if (track instanceof SongItem) {
            streamUri = Uri.parse(((SongItem) track).getMusicUrl());
        } else if (track instanceof TrackItem) {
            streamUri = Uri.parse(((TrackItem) track).getName());
        } else if (track instanceof media.music.library.sources.common.streaming.model.Track) {
            streamUri = Uri.parse(((media.music.library.sources.common.streaming.model.Track) track).getStreamUrl());
        } else {
            throw new IllegalArgumentException("Unsupported track. Found: " + track);
        }

        // A new extractors factory and media source are built for every track, while
        // dataSourceFactory is shared across tracks.
        com.google.android.exoplayer2.z0.f_2 extractorsFactory = new com.google.android.exoplayer2.z0.f_2();
        com.google.android.exoplayer2.source.p mediaSource = new com.google.android.exoplayer2.source.p(streamUri,
                dataSourceFactory, extractorsFactory, null, null);
        player.R(mediaSource);
        // The listener is told only after the new source has been handed to the player.
        if (listener != null){
            listener.onTrackChanged(this);
        }
    }

    @Override
    public int getDuration() {
        return player.O();
    }

    @Override
    public void setPreamp(float preamp) {
        audioEffects.setPreamp(preamp);
    }

    @Override
    public float getPreamp() {
        return audioEffects.getPreamp();
    }

    @Override
    public boolean isEnabled() {
        return audioEffects.isEnabled();
    }

    @Override
    public void pause() {
        player.U(false);
    }

    @Override
    public void start() {
        player.U(true);
    }

    @Override
    public void stop() {
        player.p();
    }

    /**
     * Passes the shared AudioEffectProcessor to the player through the array returned by b().
     */
    private static class EqualizerRenderersFactory extends v {

        private final com.google.android.exoplayer2.x0.l[] renderers;

        private EqualizerRenderersFactory(Context context, AudioEffectProcessor audioEffectProcessor) {
            super(context);

            // Built once; b() returns this same array instance on every call.
            renderers = new com.google.android.exoplayer2.x0.l[]{audioEffectProcessor};
        }

        @Override
        public n0[] a(Handler eventHandler,
                      o videoRendererEventListener,
                      com.google.android.exoplayer2.x0.m audioRendererEventListener,
                      com.google.android.exoplayer2.b1.j textRendererOutput,
                      com.google.android.exoplayer2.metadata.e_2 metadataRendererOutput,
                      com.google.android.exoplayer2.drm.n<com.google.android.exoplayer2.drm.r> drmSessionManager) {
            n0[] sourceRenderers = super.a(eventHandler, videoRendererEventListener, audioRendererEventListener,
                    textRendererOutput, metadataRendererOutput, drmSessionManager);
            // Returns a fresh array holding the superclass's renderers, so this factory keeps no
            // reference to what it hands out.
            n0[] tmp = new n0[sourceRenderers.length];
            System.arraycopy(sourceRenderers, 0, tmp, 0, sourceRenderers.length);
            return tmp;
        }

        @Override
        protected com.google.android.exoplayer2.x0.l[] b() {
            return renderers;
        }
    }
}

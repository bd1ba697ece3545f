/*
 * Plays tracks through an ExoPlayer instance and applies equalizer settings through one
 * AudioEffectProcessor that is placed in the player's audio chain. The constructor builds a data
 * source factory, a renderers factory that hands that processor to the player, and a listener that
 * turns ExoPlayer state changes and errors into PlayerListener callbacks. setTrack turns a track
 * into a URI and prepares a media source from it. start and pause only set the play-when-ready
 * flag, so playback begins once the prepared source is ready. The equalizer setters change the
 * processor the player already holds.
 */
package sdk.android.djit.com.playermanagerandcurrentplaylist;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.belberio.equalizerplus.model.TrackItem;
import com.belberio.equalizerplusforandroidpro.R;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;

import app.library.item.SongItem;
import app.model.Track;

class ExoMediaPlayer implements Player, EqualizerControl {

    private final SimpleExoPlayer player;
    /**
     * The same instance goes to EqualizerRenderersFactory in the constructor, so the equalizer
     * methods below act on the processor in the player's audio path.
     */
    private final AudioEffectProcessor audioEffects = new AudioEffectProcessor();
    private final DefaultDataSourceFactory dataSourceFactory;
    /**
     * May be null until setListener is called; every callback site checks it first.
     */
    private Player.PlayerListener listener;

    /**
     * Written only when the player reaches the ready state, from the flag ExoPlayer reports with
     * that state.
     */
    private boolean playWhenReady = false;



    ExoMediaPlayer(Context context) {
        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(context).build();

        // The user agent is built from the app name string, and the bandwidth meter is attached so
        // that transfers made by created data sources are reported to it.
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)), bandwidthMeter);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        // The custom renderers factory is what places audioEffects into audio rendering.
        player = ExoPlayerFactory.newSimpleInstance(context, new EqualizerRenderersFactory(context, audioEffects), trackSelector);
        // Only the buffering, ready and ended states are forwarded, as buffering, ready and
        // completed. Any other state is ignored.
        player.addListener(new com.google.android.exoplayer2.Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case com.google.android.exoplayer2.Player.STATE_ENDED:
                        if (listener != null) {
                            listener.onCompletion(ExoMediaPlayer.this);
                        }
                        break;
                    case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                        if (listener != null) {
                            listener.onBufferingStarted(ExoMediaPlayer.this);
                        }
                        break;
                    case com.google.android.exoplayer2.Player.STATE_READY:
                        if (listener != null){
                            listener.onPrepared(ExoMediaPlayer.this);
                        }
                        // Stored only on ready; buffering, ended or idle transitions leave the
                        // previous value.
                        ExoMediaPlayer.this.playWhenReady = playWhenReady;
                        break;
                    default:
                        //do nothing
                        break;
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelectionArray) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // The error itself is not passed on; the listener only learns which player failed.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (listener != null){
                    listener.onError(ExoMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public int getBufferedPosition() {
        // ExoPlayer reports milliseconds as a long; the value is narrowed to int.
        return (int) player.getBufferedPosition();
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void setEnabled(boolean enabled) {
        audioEffects.setEnabled(enabled);
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public void seekTo(int msecPosition) {
        // Seeks are kept between 0 and the buffered position: with 30000 ms buffered, a request
        // for 45000 goes to 30000 and a request for -500 goes to 0.
        msecPosition = Math.min(Math.max(0, msecPosition), getBufferedPosition());
        player.seekTo(msecPosition);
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
        if (track instanceof SongItem) {
            streamUri = Uri.parse(((SongItem) track).getMusicUrl());
        } else if (track instanceof TrackItem) {
            // For this type the track name itself is parsed as the URI.
            streamUri = Uri.parse(((TrackItem) track).getName());
        } else if (track instanceof app.music.model.Track) {
            streamUri = Uri.parse(((app.music.model.Track) track).getStreamUrl());
        } else {
            throw new IllegalArgumentException("Unsupported track. Found: " + track);
        }

        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
        // The null handler and listener mean no media source events are delivered here; state
        // still arrives through the player listener.
        com.google.android.exoplayer2.source.ExtractorMediaSource mediaSource = new com.google.android.exoplayer2.source.ExtractorMediaSource(streamUri,
                dataSourceFactory, extractorsFactory, null, null);
        // Preparing replaces whatever source was loaded before.
        player.prepare(mediaSource);
        if (listener != null){
            // Buffering is reported at once, before ExoPlayer's own state change, so the listener
            // can receive onBufferingStarted twice for one track.
            listener.onBufferingStarted(this);
        }
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public int getDuration() {
        return (int) player.getDuration();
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
        // Only clears play-when-ready; the loaded source and position are kept.
        player.setPlayWhenReady(false);
    }

    @Override
    public void start() {
        // If the source is still buffering, playback begins once ExoPlayer reaches the ready
        // state.
        player.setPlayWhenReady(true);
    }

    @Override
    public void stop() {
        // Stopping drops the prepared source; setTrack must be called again, as it prepares a new
        // one.
        player.stop();
    }

    /**
     * Passes the shared AudioEffectProcessor to the player through the array returned by
     * buildAudioProcessors().
     */
    private static class EqualizerRenderersFactory extends DefaultRenderersFactory {

        /**
         * Holds exactly one processor: the shared AudioEffectProcessor.
         */
        private final com.google.android.exoplayer2.audio.AudioProcessor[] audioProcessors;

        private EqualizerRenderersFactory(Context context, AudioEffectProcessor audioEffectProcessor) {
            super(context);

            // Built once; buildAudioProcessors() returns this same array instance on every call.
            audioProcessors = new com.google.android.exoplayer2.audio.AudioProcessor[]{audioEffectProcessor};
        }

        @Override
        public Renderer[] createRenderers(Handler eventHandler,
                      VideoRendererEventListener videoRendererEventListener,
                      com.google.android.exoplayer2.audio.AudioRendererEventListener audioRendererEventListener,
                      com.google.android.exoplayer2.text.TextOutput textRendererOutput,
                      com.google.android.exoplayer2.metadata.MetadataOutput metadataRendererOutput,
                      com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmSessionManager) {
            Renderer[] sourceRenderers = super.createRenderers(eventHandler, videoRendererEventListener, audioRendererEventListener,
                    textRendererOutput, metadataRendererOutput, drmSessionManager);
            // Returns a new array holding the same renderers in the same order as the superclass
            // created them.
            Renderer[] tmp = new Renderer[sourceRenderers.length];
            System.arraycopy(sourceRenderers, 0, tmp, 0, sourceRenderers.length);
            return tmp;
        }

        @Override
        protected com.google.android.exoplayer2.audio.AudioProcessor[] buildAudioProcessors() {
            // The superclass builds its audio renderers with this array, so the shared processor
            // is their only audio processor.
            return audioProcessors;
        }
    }
}

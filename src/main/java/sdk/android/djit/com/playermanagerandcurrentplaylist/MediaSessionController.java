package sdk.android.djit.com.playermanagerandcurrentplaylist;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.cache.CoverCache;
import app.model.MediaItem;
import app.model.Track;
import com.belberio.equalizerplus.RemoteControlReceiver;

/**
 * Controls the media session and the remote control client of the player.
 * <p/>
 * <p>It publishes the current {@link Track} metadata and play state to the system
 * and broadcasts track and play state changes.</p>
 */
public class MediaSessionController {

    /**
     * Application context.
     */
    private Context appContext;
    /**
     * Holds a {@link RemoteControlClient} used for API 14 and up. A RemoteControlClient is
     * a Lock Screen display.
     *
     */
    protected RemoteControlClient remoteClient;
    /**
     * Holds a {@link MediaSessionCompat} used for API 21 system and up.
     *
     */
    protected MediaSessionCompat mediaSession;

    /**
     * The player manager whose track and state are published.
     *
     */
    private PlayerManager player;
    /**
     * Holds the default artwork {@link Bitmap}, decoded on first use.
     */
    protected Bitmap defaultArtwork;

    /**
     * AudioManager instance used to register the media button receiver and the remote client.
     *
     */
    private AudioManager audioManager;

    /**
     * Class constructor. Take all required component to work as parameters.
     *
     * @param context       The context.
     * @param player        The {@link PlayerManager}.
     * @param audioManager  the {@link AudioManager} for remote client registration.
     */
    @SuppressLint("NewApi")
    public MediaSessionController(Context context, PlayerManager player, AudioManager audioManager) {
        // Only the application context is kept, so the controller holds no Activity.
        this.appContext = context.getApplicationContext();
        this.player = player;
        this.audioManager = audioManager;

        // The same receiver component and PendingIntent are shared by the media session and the
        // remote control client.
        ComponentName mediaButtonReceiver = new ComponentName(appContext.getPackageName(), RemoteControlReceiver.class.getName());
        Intent mediaButtonReceiverIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonReceiverIntent.setComponent(mediaButtonReceiver);
        PendingIntent mediaButtonReceiverPI = PendingIntent.getBroadcast(appContext,0, mediaButtonReceiverIntent, 0);

        // On API 21 and up both objects exist, and on 14 to 20 only the remote client. Below 14,
        // remoteClient and mediaSession both stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupMediaSession(mediaButtonReceiver,mediaButtonReceiverPI);
            registerRemoteClient(mediaButtonReceiver, mediaButtonReceiverPI);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerRemoteClient(mediaButtonReceiver, mediaButtonReceiverPI);
        }
    }

    /**
     * Decode the default artwork the first time it is needed.
     */
    private Bitmap getDefaultArtwork() {
        // The bitmap is decoded once and cached; every later caller gets the same instance.
        if(defaultArtwork == null) {
            Resources res = appContext.getResources();
            defaultArtwork = BitmapFactory.decodeResource(res, ArtworkResources.ARTWORK_RES_ID);
        }
        return defaultArtwork;
    }

    /**
     * The remote client delegate the {@link RemoteControlClient} connection to the
     * lock screen and the metadata update.
     * <p/>
     * <p>RemoteControlClient is use since API 14.</p>
     *
     * @param mediaButtonReceiver The media button component name.
     * @param mediaButtonReceiverPI The pending intent from media button click
     */
    @SuppressLint("NewApi")
    private void registerRemoteClient(ComponentName mediaButtonReceiver, PendingIntent mediaButtonReceiverPI) {
        // The media button receiver is registered before the client built from the same
        // PendingIntent is handed to the AudioManager.
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        remoteClient = new RemoteControlClient(mediaButtonReceiverPI);
        audioManager.registerRemoteControlClient(remoteClient);
    }

    /**
     * Initialise the {@link MediaSessionCompat} compat of the media session and set
     * the callback and media session option.
     * <p/>
     * <p>{@link MediaSessionCompat.Callback} will delegate specific lock screen operation
     * to the player.
     * The MediaSession Compat is use since API 21.</p>
     *
     * @param mediaButtonReceiver The media button component name.
     * @param mediaButtonReceiverPI The pending intent from media button click
     */
    @SuppressLint("NewApi")
    private void setupMediaSession(ComponentName mediaButtonReceiver, final PendingIntent mediaButtonReceiverPI) {

        // The session is tagged with the PlayerManager class name.
        mediaSession = new MediaSessionCompat(appContext, PlayerManager.class.getName(),
                                              mediaButtonReceiver, mediaButtonReceiverPI);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onSkipToPrevious() {
                player.skipPrevious();
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                //Consume the media button event here. Should not be broadcast to any other Receiver.
                boolean keyHandled = super.onMediaButtonEvent(mediaButtonEvent);
                // For media button intents, RemoteControlReceiver's result is returned instead of
                // the superclass result, although the superclass still runs first.
                if(mediaButtonEvent != null && Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                    return RemoteControlReceiver.handleMediaKey(mediaButtonEvent);
                } else {
                    return keyHandled;
                }
            }

            @Override
            public void onPause() {
                // This does nothing when the player is not playing.
                if(player.isPlaying()) {
                    player.pause();
                }
            }

            @Override
            public void onPlay() {
                // This does nothing when the player is already playing.
                if(!player.isPlaying()) {
                    player.startCurrentTrack();
                }
            }

            @Override
            public void onSkipToNext() {
                // Unlike the callback above, this calls skipNext() without checking the current state.
                player.skipNext();
            }
        });

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        // Only these actions are advertised, combined with bitwise OR.
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Update the current {@link MediaSessionCompat} or {@link RemoteControlClient} metadata with
     * the {@link Track} {@link String} parameters.
     *
     */
    private void updateMetadata() {
        // This uses the same API split as the constructor, so only the object created for this
        // device is updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updateSessionMetadata();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            updateRemoteMetadata();
        }
    }

    /**
     * Update the {@link RemoteControlClient} metadata of the {@link Track} current.
     * <p/>
     * <p>This update will only occur if the current {@link Track} isn't null.</p>
     * <p/>
     * <p>{@link android.annotation.TargetApi} allows to pass lint check, the caller
     * prevents the call before API 14 </p>
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateRemoteMetadata() {

        final Track track = player.getCurrentTrack();
        if (track == null) {
            return;
        }

        // With false the existing metadata is kept, so keys not written here keep their previous
        // values.
        final RemoteControlClient.MetadataEditor editor = remoteClient.editMetadata(false);

        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.getTitle());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, track.getAlbumName());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, track.getArtistName());
        editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, track.getDuration());

        if (player.isPlaying()) {
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        } else {
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }

        remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);

        // Without a cover, the default artwork is applied at once. With a cover, the editor is
        // applied only in the load callbacks, so the new text waits until loading ends.
        String artworkUrl = track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null;
        if (artworkUrl == null) {
            Bitmap bmp = getDefaultArtwork();
            Bitmap.Config conf = bmp.getConfig();
            editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                    bmp.copy(conf == null ? Bitmap.Config.ARGB_8888 : conf, false));
            editor.apply();
        } else {
            // onLoadFailed falls back to the default artwork and onResourceReady uses the loaded
            // bitmap; both copy it before applying the editor.
            com.bumptech.glide.Glide.with(appContext).load(artworkUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    Bitmap bmp = getDefaultArtwork();
                    Bitmap.Config conf = bmp.getConfig();
                    if(conf == null) {
                        conf = Bitmap.Config.ARGB_8888;
                    }

                    // A recycled bitmap is not copied, and nothing is applied then.
                    if(!bmp.isRecycled()) {
                        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bmp.copy(conf, false));
                        editor.apply();
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    Bitmap.Config conf = resource.getConfig();
                    if(conf == null) {
                        conf = Bitmap.Config.ARGB_8888;
                    }
                    if(!resource.isRecycled()) {
                        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, resource.copy(conf, false));
                        editor.apply();
                    }
                }
            });

        }
    }

    /**
     * Update the {@link MediaSessionCompat} metadata of the current {@link Track}.
     * <p>This update will only occur if the {@link Track} isn't null.</p>
     * <p/>
     * <p>{@link android.annotation.TargetApi} allows to pass lint check, the caller
     * prevents the call before API 21 </p>
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateSessionMetadata() {

        Track current = player.getCurrentTrack();
        if (current == null) {
            return;
        }
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        String artworkUrl = current instanceof MediaItem ? CoverCache.getCover((MediaItem) current) : null;

        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, current.getTitle());
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, current.getArtistName());
        // With no cover this puts a null URI.
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,artworkUrl);

        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, current.getDuration());

        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, current.getTitle());
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, current.getArtistName());

        // Here the default bitmap is put without copying, unlike the remote client path, and
        // metadata waits for the load when a cover exists.
        if (artworkUrl == null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, getDefaultArtwork());
            mediaSession.setMetadata(builder.build());
        } else {
            com.bumptech.glide.Glide.with(appContext).load(artworkUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, getDefaultArtwork());
                    mediaSession.setMetadata(builder.build());
                }

                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                    mediaSession.setMetadata(builder.build());
                }
            });
        }
    }

    /**
     * Update the application with the current {@link Track}.
     * <p/>
     * <p>Inform all outside app component that the track changed.
     * This broadcast can be catch by any component in any application</p>
     * <li>Update the {@code RemoteClient} or the {@code MediaSession} metadata.</li>
     * <li>Update the {@code RemoteClient} play state.</li>
     */
    @SuppressLint("NewApi")
    public void broadcastMetaChanged() {

        Track track = player.getCurrentTrack();

        //Broadcast the new track
        Intent i = new Intent("com.android.music.metachanged");
        i.putExtra("playing", player.isPlaying());
        i.putExtra("app", appContext.getPackageName());
        // Title, artist and the metadata update need a track, but the broadcast is sent even
        // without one.
        if (track != null) {
            i.putExtra("track", track.getTitle());
            i.putExtra("artist", track.getArtistName());
            updateMetadata();
        }
        appContext.sendBroadcast(i);
        // remoteClient is null below API 14; on API 21 and up it exists next to the session and is
        // updated too.
        if (remoteClient != null) {

            if (player.isPlaying()) {
                remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else {
                remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
        }
    }

    /**
     * Inform all application and service of the new play state of the player.
     * <p/>
     * <p>Update the RemoteClient to change the state of the displayed player</p>
     *
     * @param playing The play state of the player.
     */
    @SuppressLint("NewApi")
    public void broadcastPlayStateChanged(boolean playing) {
        Intent i = new Intent("com.android.music.playstatechanged");
        i.putExtra("playing", playing);
        i.putExtra("app", appContext.getPackageName());
        appContext.sendBroadcast(i);
        if (remoteClient != null) {

            // The remote client state is read from the player, while the broadcast carries the
            // given flag, so the two may differ.
            if (player.isPlaying()) {
                remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else {
                remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
        }
    }
}

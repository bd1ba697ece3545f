/*
 * Publishes the current track as a media notification and removes it again. showNotification first
 * loads a playback state and metadata into the MediaSession held by WearableApplication. It then
 * posts a MediaStyle notification bound to that session's token, with a delete intent for
 * DeleteNotificationReceiver and a wearable-only action that opens EqualizerActivity. Both methods
 * use notification id 10, so each show replaces the previous notification and dismiss removes it.
 */
package com.belberio.equalizerplus.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.SystemClock;

import com.belberio.equalizerplus.WearableApplication;
import com.belberio.equalizerplus.equalizer.EqualizerActivity;
import com.belberio.equalizerplusforandroidpro.R;

public final class NotificationHelper {

    public static void showNotification(Context context,
                                        String title, String album, String artist,
                                        boolean playing, Bitmap albumCover) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        // create playback state for notification.
        PlaybackState.Builder playbackStateBuilder = new PlaybackState.Builder();
        // The flags are combined bitwise and tell media controllers which transport actions the
        // session supports.
        playbackStateBuilder.setActions(
                PlaybackState.ACTION_PAUSE |
                        PlaybackState.ACTION_PLAY |
                        PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackState.ACTION_SKIP_TO_NEXT |
                        PlaybackState.ACTION_PLAY_PAUSE |
                        PlaybackState.ACTION_PLAY_FROM_MEDIA_ID);
        // Position is reported as unknown, and speed is 1.0 while playing and 0 when paused. So
        // playing=false yields STATE_PAUSED at speed 0, stamped with the current elapsedRealtime.
        playbackStateBuilder.setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                PlaybackState.PLAYBACK_POSITION_UNKNOWN, playing ? 1.0f : 0f, SystemClock.elapsedRealtime());


        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, title);
        // The artist fills both the display subtitle and the artist key.
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, artist);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, album);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, artist);
        metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, albumCover);


        // The cast requires the application object to be a WearableApplication.
        MediaSession mSession = ((WearableApplication) context.getApplicationContext()).getMediaSession();
        // State and metadata go into the session before the notification is built, because the
        // builder sets no title or text of its own and the MediaStyle entry links to this session.
        mSession.setPlaybackState(playbackStateBuilder.build());
        mSession.setMetadata(metadataBuilder.build());


        PendingIntent mDeleteIntent = DeleteNotificationReceiver.createDeleteIntent(context);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the equalizer
        // screen across calls.
        PendingIntent mEqualizerIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, EqualizerActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action equalizerAction = new Notification.Action(R.drawable.ic_action_equalizer,
                context.getString(R.string.notification_player_action_equalizer),
                mEqualizerIntent);
        // The equalizer action is added only through WearableExtender, so it appears on the
        // wearable and not among the handheld notification's own actions.
        Notification.Builder mBuilder = new Notification.Builder(context)
                .setDeleteIntent(mDeleteIntent)
                .setSmallIcon(android.R.color.transparent)
                .setStyle(new Notification.MediaStyle().setMediaSession(mSession.getSessionToken()))
                .extend(new Notification.WearableExtender()
                        .addAction(equalizerAction));

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Build the notification and issues it with notification manager.
        notificationManager.notify(10, mBuilder.build());
    }

    public static void dismissNotification(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the same id 10 that showNotification posts; nothing else is removed.
        notificationManager.cancel(10);
    }
}

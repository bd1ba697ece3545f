/*
 * Keeps a player notification in step with the shared PlayerManager while running as a started
 * foreground service. Callers go through requestUpdatePlaybackState or requestDismissNotification,
 * and onStartCommand turns each intent into a delayed MSG_UPDATE_ALL or a stop. PlaybackHandler
 * then refreshes widgets, the notification and the wearable sync jobs in that order. The
 * notification is built once in onCreate; later updates change its RemoteViews in place and post
 * it again. From Lollipop on, a GoogleApiClient delivers wearable messages to onMessageReceived,
 * which drives playback, volume and preset selection.
 */
package com.belberio.equalizerplus.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import app.cache.CoverCache;
import app.model.MediaItem;
import app.model.Track;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.belberio.equalizerplus.playback.EqualizerController;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.util.TrackEquality;
import com.belberio.equalizerplus.receivers.NotificationPlayerReceiver;
import com.belberio.equalizerplus.receivers.PlayerAppWidgetProvider;
import com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer.SleepTimer;
import com.belberio.equalizerplusforandroidpro.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * A foreground service used to expose current playback state with a persistent notification.
 */
public class PlaybackService extends Service implements MessageApi.MessageListener {

    /**
     * Equals 120000 ms, the wait after a pause before MSG_STOP_NOTIFICATION stops the service; a
     * later update request removes that pending stop.
     */
    private static final long DISMISS_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(2);

    /**
     * Created in onCreate with the no-argument Handler constructor, so it runs on that thread's
     * looper and reaches the service through this strong reference.
     */
    private static class PlaybackHandler extends Handler {
        private final PlaybackService service;

        PlaybackHandler(PlaybackService service) {
            this.service = service;
        }

        //
        // These methods are for updating the service state.
        //

        private void updateAll() {
            // Widgets come first because refreshNotification can call stopSelf when there is no
            // current track.
            service.updateWidgets();
            service.refreshNotification();

            // Matches WearableDataSyncService.enqueueWork, which drops every request below
            // Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                service.syncWearableState();
            }
        }

        private void stopSelfService() {
            service.stopSelf();
        }

        //
        // A post delayed handler method.
        //

        @Override
        public void handleMessage(Message message) {
            // A null message is ignored rather than reaching the switch.
            if (message == null)
                return;

            switch (message.what) {
                case Messages.MSG_UPDATE_ALL:
                    updateAll();
                    break;

                case Messages.MSG_STOP_NOTIFICATION:
                    stopSelfService();
                    break;
                default:
                    // Only the two codes in Messages are handled, so any new code must be added to
                    // this switch or it throws.
                    throw new IllegalArgumentException("Unsupported message. Found: " + message);
            }
        }
    }

    /**
     * Action used to refresh the playback state and the notification.
     */
    public static final String ACTION_UPDATE_PLAYBACK_STATE = "PlaybackService.Actions.ACTION_UPDATE_PLAYBACK_STATE";

    /**
     * Action to dismiss the notification.
     */
    public static final String ACTION_DISMISS_NOTIFICATION = "PlaybackService.Actions.ACTION_DISMISS_NOTIFICATION";

    /**
     * The value of MSG_UPDATE_ALL, 10, is also the notification id given to startForeground,
     * notify and cancel, so all of them address the same notification.
     */
    private static final class Messages {
        static final int MSG_UPDATE_ALL = 10;

        static final int MSG_STOP_NOTIFICATION = 20;
    }

    /**
     * Builds the base notification once, with a collapsed and an expanded RemoteViews whose
     * buttons fire receiver intents; the service later edits these views rather than rebuilding.
     */
    @SuppressLint("NewApi")
    private static Notification buildNotification(Context context) {
        PendingIntent callPlayPause = NotificationPlayerReceiver.buildPlayPauseIntent(context);
        PendingIntent callSkipToNext = NotificationPlayerReceiver.buildNextIntent(context);
        // The activity is named by a string class name, so renaming that class will not update
        // this target.
        Intent openAppIntent = new Intent().setClassName(context, "com.belberio.equalizerplus.activities.HomeActivity");
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This content intent is replaced on the built notification further down by one that also
        // clears the top of the task.
        PendingIntent callOpenApp = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent callDismiss = NotificationPlayerReceiver.buildCloseIntent(context);

        // main builder
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        final Resources resources = context.getResources();
        final String channelId = resources.getString(R.string.player_notif_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification needs a channel; it is created at low
            // importance only when no channel with this id exists yet.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                // no channel, creates it

                String channelName = resources.getString(R.string.player_notif_channel_name);
                String channelDescription = resources.getString(R.string.player_notif_channel_description);

                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(channelDescription);

                notificationManager.createNotificationChannel(channel);
            }
        }

        // setOngoing sets FLAG_ONGOING_EVENT, which updateNotification clears on pause so the
        // notification can be swiped, firing the close intent given as the delete intent.
        final NotificationCompat.Builder mainNotificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_player_play)
                .setOngoing(true)
                .setContentIntent(callOpenApp)
                .setDeleteIntent(callDismiss)
                .setOnlyAlertOnce(true)
                .setContentTitle(context.getString(R.string.app_name))
                ;
        // The notification is built first, and its contentView and bigContentView fields are then
        // assigned directly with the custom layouts.
        Notification notification = mainNotificationBuilder.build();

        // app widget
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_player);
        remoteViews.setOnClickPendingIntent(R.id.notification_player_btn_play_pause, callPlayPause);
        remoteViews.setOnClickPendingIntent(R.id.notification_player_btn_next, callSkipToNext);
        notification.contentView = remoteViews;

        // sleep timer visibility
        int sleepTimerVisibility = SleepTimer.getInstance().isRunning() ? View.VISIBLE : View.GONE;
        remoteViews.setViewVisibility(R.id.notification_player_sleep_timer,
                sleepTimerVisibility);

        // expanded notification
        PendingIntent callSkipToPrevious = NotificationPlayerReceiver.buildPreviousIntent(context);

        // The expanded layout adds a previous button to the play/pause and next buttons of the
        // collapsed one.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_player_big);
        remoteViews.setOnClickPendingIntent(R.id.notification_player_big_btn_previous, callSkipToPrevious);
        remoteViews.setOnClickPendingIntent(R.id.notification_player_big_btn_play_pause, callPlayPause);
        remoteViews.setOnClickPendingIntent(R.id.notification_player_big_btn_next, callSkipToNext);
        remoteViews.setViewVisibility(R.id.notification_player_big_sleep_timer,
                sleepTimerVisibility);
        notification.bigContentView = remoteViews;

        final Intent intent = new Intent().setClassName(context, "com.belberio.equalizerplus.activities.HomeActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Overrides the content intent from the builder; both use request code 0 with
        // FLAG_UPDATE_CURRENT.
        notification.contentIntent = pendingIntent;

        // return result
        return notification;
    }

    //
    // Definitions.
    //
    private void updateNotification(Track track) {
        // Swaps the play/pause icon, then either keeps the notification ongoing while playing or,
        // while paused, schedules the delayed stop and either stops now or drops out of the
        // foreground.
        boolean isPlaying = playerManager.isPlaying();
        final int iconRes = isPlaying ? R.drawable.ic_pause_bas
                : R.drawable.ic_play_bas;

        // contentView is always set by buildNotification; bigContentView is still null-checked
        // before each use.
        notification.contentView.setImageViewResource(R.id.notification_player_btn_play_pause, iconRes);
        if (notification.bigContentView != null)
            notification.bigContentView.setImageViewResource(R.id.notification_player_big_btn_play_pause, iconRes);

        if (isPlaying) {
            // display the notification, locked again after a pause unlocked it
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            // Posting with the same id used by startForeground replaces the foreground
            // notification in place.
            notificationManager.notify(Messages.MSG_UPDATE_ALL, notification);
        } else {
            // schedule notification dismiss
            handler.sendEmptyMessageDelayed(Messages.MSG_STOP_NOTIFICATION, DISMISS_DELAY_MILLIS);

            // update notification if we don't have to dismiss it
            if (dismissRequested) {
                // A dismiss that arrived while playing is honoured at this pause; the flag is
                // reset so it applies only once.
                stopForeground(true);
                stopSelf();
                dismissRequested = false;
            } else {
                // Passing false leaves the notification visible while the service stops being
                // foreground.
                stopForeground(false);

                // unlock the notification by filtering out the ongoing flag, and display the notification
                int newFlags = notification.flags & (~Notification.FLAG_ONGOING_EVENT);
                // Clearing only the ongoing bit keeps the other flags; the notification can then
                // be swiped away, which sends the delete intent.
                notification.flags = newFlags;
                notificationManager.notify(Messages.MSG_UPDATE_ALL, notification);
            }
        }

        // Recorded after posting so the next refreshNotification can skip reloading text and cover
        // for the same track.
        currentTrack = track;
    }

    private void handlePlayerCommand(MessageEvent event) {
        // The payload bytes are decoded with the platform default charset; a command that matches
        // none of the branches does nothing.
        final String command = new String(event.getData());
        if ("play".equals(command)) {
            // A play command while already playing does nothing, so it never restarts the current
            // track.
            if (!playerManager.isPlaying())
                playerManager.startCurrentTrack();
        } else if ("pause".equals(command)) {
            playerManager.pause();
        } else if ("skipToNext".equals(command)) {
            playerManager.skipNext();
        } else if ("skipToPrevious".equals(command)) {
            playerManager.skipPrevious();
        } else if ("volumeDown".equals(command)) {
            // Flags of 0 change the music stream by one step without showing the system volume UI.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0 /* no flag */);
        } else if ("volumeUp".equals(command)) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0 /* no flag */);
        }
    }

    private void handleEqualizerPresetSelection(MessageEvent event) {
        // The payload is copied into a 64-byte buffer; flip limits reads to the payload length,
        // and getLong reads its first eight bytes big-endian, throwing BufferUnderflowException
        // for payloads under eight bytes.
        final ByteBuffer buffer = ByteBuffer.allocate(64);
        buffer.put(event.getData());
        buffer.flip();
        long presetId = buffer.getLong();

        EqualizerManager equalizerManager = EqualizerManagerHolder.getInstance(this);
        EqualizerPreset preset = equalizerManager.getPresetById(presetId);
        // An id that matches no preset leaves the current selection unchanged.
        if (preset != null) {
            equalizerManager.selectPreset(preset);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void connectWearableApi() {
        // connect is asynchronous; the listener is only registered and the state only pushed from
        // onConnected, while failures and suspensions are just logged.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.e("PlaybackService", "onConnectionFailed: " + result.getErrorMessage());
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // Once connected, this service, whose onMessageReceived handles incoming
                        // messages, is added as a MessageApi listener. The current state is then
                        // pushed.
                        Wearable.MessageApi.addListener(googleApiClient, PlaybackService.this);
                        syncWearableState();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.e("PlaybackService", "onConnectionSuspended: " + cause);
                    }
                })
                .build();
        googleApiClient.connect();
    }

    /**
     * With startForegroundService on Android O and later the service must call startForeground
     * soon, which onStartCommand does before anything else.
     */
    public static void requestDismissNotification(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(PlaybackService.ACTION_DISMISS_NOTIFICATION);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void requestUpdatePlaybackState(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(PlaybackService.ACTION_UPDATE_PLAYBACK_STATE);
        ContextCompat.startForegroundService(context, intent);
    }

    @SuppressLint("NewApi")
    private void refreshNotification() {
        // With no current track the notification is removed, the service stops and the wearable
        // copy of the playback state is deleted.
        final Track track = playerManager.getCurrentTrack();
        if (track == null) {
            stopForeground(true);
            stopSelf();

            WearableDataSyncService.requestRemovePlaybackState(this);
        } else {
            int sleepTimerVisibility = SleepTimer.getInstance().isRunning() ? View.VISIBLE : View.GONE;
            notification.contentView.setViewVisibility(R.id.notification_player_sleep_timer,
                    sleepTimerVisibility);
            if (notification.bigContentView != null)
                notification.bigContentView.setViewVisibility(R.id.notification_player_big_sleep_timer,
                        sleepTimerVisibility);

            // Title, artist and cover are reloaded only on a track change; otherwise just the icon
            // and flags are refreshed.
            if (!TrackEquality.isSameTrack(currentTrack, track)) {
                notification.contentView.setTextViewText(R.id.notification_player_track_name, track.getTitle());
                notification.contentView.setTextViewText(R.id.notification_player_artist_name, track.getArtistName());
                if (notification.bigContentView != null) {
                    notification.bigContentView.setTextViewText(R.id.notification_player_big_track_name, track.getTitle());
                    notification.bigContentView.setTextViewText(R.id.notification_player_big_artist_name, track.getArtistName());
                }

                // set cover
                final int coverSize = this.coverSize;
                // A track that is not a MediaItem loads a null model, and the failure branch below
                // then sets the placeholder covers.
                Glide.with(this)
                        .load(track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null)
                        .asBitmap()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(coverSize, coverSize) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // Placeholders differ by layout: the small cover for the collapsed
                                // view, the medium one for the expanded view.
                                notification.contentView.setImageViewResource(R.id.notification_player_cover,
                                        R.drawable.ic_cover_track_small);
                                if (notification.bigContentView != null)
                                    notification.bigContentView.setImageViewResource(R.id.notification_player_big_cover,
                                            R.drawable.ic_cover_track_medium);

                                // The notification is posted only once the cover load ends, so a
                                // new track shows its text and cover together.
                                updateNotification(track);
                            }

                            @Override
                            public void onResourceReady(Bitmap loadedImage, GlideAnimation<? super Bitmap> transition) {
                                notification.contentView.setImageViewBitmap(R.id.notification_player_cover, loadedImage);
                                if (notification.bigContentView != null)
                                    notification.bigContentView.setImageViewBitmap(R.id.notification_player_big_cover, loadedImage);

                                updateNotification(track);
                            }
                        });
            } else {
                // same track, don't update data.
                updateNotification(track);
            }
        }
    }

    /**
     * Widget refresh is delegated to the widget provider using the application context.
     */
    private void updateWidgets() {
        PlayerAppWidgetProvider.requestWidgetUpdate(getApplicationContext());
    }

    /**
     * Both calls only enqueue jobs; the data is sent later on the job service's worker thread.
     */
    private void syncWearableState() {
        WearableDataSyncService.requestInvalidateEqualizerPresets(getApplicationContext());
        WearableDataSyncService.requestInvalidatePlaybackState(getApplicationContext());
    }

    //
    // Attributes.
    //
    @SuppressWarnings("NullableProblems")
    private NotificationManager notificationManager;
    @SuppressWarnings("NullableProblems")
    private Notification notification;
    /**
     * Cover width and height in pixels, read from a dimension resource in onCreate and used as the
     * Glide target size.
     */
    private int coverSize;
    /**
     * True until the first intent with an action has been handled, so an early update while paused
     * only refreshes widgets.
     */
    private boolean initialStart;
    /**
     * Set by the dismiss action while playing; updateNotification checks it at the next pause to
     * stop instead of just unlocking.
     */
    private boolean dismissRequested;

    // schedules notification updates and dismiss
    private PlaybackHandler handler;
    @SuppressWarnings("NullableProblems")
    private PlayerManager playerManager;
    /**
     * The last track whose notification was posted, compared in refreshNotification to skip
     * reloading title, artist and cover.
     */
    private Track currentTrack;

    // communication with wearable
    private GoogleApiClient googleApiClient;
    @SuppressWarnings("NullableProblems")
    private AudioManager audioManager;

    /**
     * Binding is not supported; the service is only started through intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onMessageReceived(MessageEvent dataEvent) {
        // Messages on any other path are ignored.
        final String path = dataEvent.getPath();
        if ("/player-command".equals(path)) {
            handlePlayerCommand(dataEvent);
        } else if ("/equalizer-presets-selection".equals(path)) {
            handleEqualizerPresetSelection(dataEvent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every field is set here before any onStartCommand, because onStartCommand passes the
        // notification to startForeground straight away.
        handler = new PlaybackHandler(this);
        playerManager = PlayerManager.requireInstance();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = buildNotification(this);
        initialStart = true;
        coverSize = getResources().getDimensionPixelSize(R.dimen.notification_player_cover_size);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectWearableApi();
        }
    }

    @Override
    public void onDestroy() {
        // The equalizer controller is paused when the service goes away.
        EqualizerController.getInstance(getApplicationContext()).onPause();
        // Cancelling by id also removes a notification left posted by stopForeground(false).
        notificationManager.cancel(Messages.MSG_UPDATE_ALL);

        WearableDataSyncService.requestRemovePlaybackState(this);

        // drop pending updates and scheduled dismiss
        handler.removeCallbacksAndMessages(null);

        // Pending updates and the scheduled stop have already been dropped above, so no handler
        // message can run against a destroyed service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            releaseResources();
        }

        super.onDestroy();
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs for every start, even an invalid one, to meet the startForegroundService
        // requirement before the service possibly stops itself.
        startForeground(Messages.MSG_UPDATE_ALL, notification);

        if (intent == null || intent.getAction() == null) {
            // not a valid call, don't do anything.
            stopForeground(true);
            stopSelf();
        } else {
            String action = intent.getAction();
            if (ACTION_UPDATE_PLAYBACK_STATE.equals(action)) {
                // update the playback state.
                handler.removeMessages(Messages.MSG_STOP_NOTIFICATION);
                // Clearing pending messages coalesces bursts: three requests within 250 ms leave
                // one MSG_UPDATE_ALL, so updateAll runs once.
                handler.removeMessages(Messages.MSG_UPDATE_ALL);
                // Example: the first request arrives while paused, so widgets are refreshed and
                // the service stops without showing a notification.
                if (initialStart && !PlayerManager.requireInstance().isPlaying()) {
                    // update widgets and stop
                    updateWidgets();

                    stopForeground(true);
                    stopSelf();
                } else {
                    // update notification
                    handler.sendEmptyMessageDelayed(Messages.MSG_UPDATE_ALL, 250);
                }
            } else if (ACTION_DISMISS_NOTIFICATION.equals(action)) {
                // start by requesting dismiss when not playing
                dismissRequested = true;

                // stop instantly only if requested to dismiss and player is not playing
                if (!PlayerManager.requireInstance().isPlaying()) {
                    // If playing, nothing stops here; dismissRequested stays true until the next
                    // pause is handled in updateNotification.
                    stopForeground(true);
                    stopSelf();

                    WearableDataSyncService.requestRemovePlaybackState(this);
                }
            } else {
                // not a valid call, don't do anything.
                stopForeground(true);
                stopSelf();
            }

            // Cleared after any intent that has an action, including an unknown action that only
            // stopped the service.
            initialStart = false;
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it; a new
        // request is needed.
        return START_NOT_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void releaseResources() {
        // The listener is removed only while connected, but the client is disconnected in both
        // cases.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                Wearable.MessageApi.removeListener(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
    }
}

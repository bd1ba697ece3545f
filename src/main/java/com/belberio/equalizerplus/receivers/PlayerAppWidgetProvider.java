/*
 * Runs a home-screen player widget showing the current track's title and cover with previous,
 * play/pause and next buttons. requestWidgetUpdate broadcasts a standard update for every placed
 * instance; the base class routes it to onUpdate, which renders either the current track or a
 * placeholder when the player has none. Button taps return as broadcasts to onReceive and are
 * forwarded to the shared PlayerManager. Covers load asynchronously through Glide, so a widget
 * with a cover path is pushed only when the image arrives or the load fails, while one without a
 * path is pushed at once.
 */
package com.belberio.equalizerplus.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import app.cache.CoverCache;
import app.model.MediaItem;
import app.model.Track;

import com.belberio.equalizerplusforandroidpro.R;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

public class PlayerAppWidgetProvider extends AppWidgetProvider {

    /**
     * Fully qualified action strings that onReceive checks before falling back to the framework's
     * own handling.
     */
    private static final String ACTION_PREVIOUS = "com.belberio.equalizerplus.receivers" +
            ".PlayerAppWidgetProvider.ACTION_PREVIOUS";
    private static final String ACTION_TOGGLE_PLAY_PAUSE = "com.belberio.equalizerplus.receivers" +
            ".PlayerAppWidgetProvider.ACTION_TOGGLE_PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.belberio.equalizerplus.receivers" +
            ".PlayerAppWidgetProvider.ACTION_NEXT";

    /**
     * Ask to request an update on all {@link PlayerAppWidgetProvider} instances.
     *
     * @param context a valid context. Can't be <code>null</code>.
     */
    public static void requestWidgetUpdate(final Context context) {
        if (context == null) throw new IllegalArgumentException("Context can't be null.");

        // Identifies this provider so that only its widget instances are looked up.
        final ComponentName componentName = new ComponentName(context.getPackageName(),
                                                              PlayerAppWidgetProvider.class
                                                                      .getName());

        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Ids of all placed instances; the broadcast below carries them so onUpdate refreshes each
        // one.
        final int[] widgetIds = widgetManager.getAppWidgetIds(componentName);

        final Intent updateIntent = new Intent(context, PlayerAppWidgetProvider.class);
        // Sending the standard update action explicitly to this class reaches only this provider,
        // and AppWidgetProvider.onReceive turns it into an onUpdate call.
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(updateIntent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Only these three actions are handled here; they change playback without rebuilding any
        // views in this method.
        if (ACTION_TOGGLE_PLAY_PAUSE.equals(action)) {
            togglePlayPause();
        } else if (ACTION_NEXT.equals(action)) {
            playNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            playPrevious();
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);

    }

    private void playNext() {
        PlayerManager.requireInstance().skipNext();
    }

    private void playPrevious() {
        PlayerManager.requireInstance().skipPrevious();
    }

    /**
     * Used when there is no current track: every button opens HomeActivity instead of controlling
     * playback, and the cover, play icon and label are reset.
     */
    private void showPlaceholder(final Context context, final AppWidgetManager appWidgetManager,
                                 final int[] appWidgetIds) {
        // common actions
        final Intent homeIntent = new Intent().setClassName(context, "com.belberio.equalizerplus.activities.HomeActivity");
        // One pending intent is built outside the loop and shared by all widgets and buttons.
        final PendingIntent homePendingIntent = PendingIntent
                .getActivity(context, 0, homeIntent, 0);

        for (final int widgetId : appWidgetIds) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_player);
            views.setOnClickPendingIntent(R.id.appwidget_player_btn_play, homePendingIntent);
            views.setOnClickPendingIntent(R.id.appwidget_player_btn_previous, homePendingIntent);
            views.setOnClickPendingIntent(R.id.appwidget_player_btn_next, homePendingIntent);

            views.setImageViewResource(R.id.appwidget_player_cover, R.drawable.ic_cover_track_small);
            views.setImageViewResource(R.id.appwidget_player_btn_play, R.drawable.ic_player_play);
            // A null text clears the label.
            views.setTextViewText(R.id.appwidget_player_label, null);

            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    private void togglePlayPause() {
        if (PlayerManager.requireInstance().isPlaying()) {
            PlayerManager.requireInstance().pause();
        } else {
            PlayerManager.requireInstance().startCurrentTrack();
        }
    }

    private void updateWidgets(final Context context, final AppWidgetManager appWidgetManager,
                               final int[] appWidgetIds) {
        // The player's current track picks the rendering: a track gives full controls, null gives
        // the placeholder.
        final Track track = PlayerManager.requireInstance().getCurrentTrack();
        if (track != null) {
            updateWithTrack(track, context, appWidgetManager, appWidgetIds);
        } else {
            showPlaceholder(context, appWidgetManager, appWidgetIds);
        }
    }

    private void updateWithTrack(final Track track, final Context context,
                                 final AppWidgetManager appWidgetManager,
                                 final int[] appWidgetIds) {
        if (track == null) throw new IllegalArgumentException("Track can't be null");

        // loop to update all widgets
        for (final int widgetId : appWidgetIds) {
            // common actions
            final Intent playPauseIntent = new Intent(context, PlayerAppWidgetProvider.class);
            // The three button intents all target this provider and differ only by action, so
            // request code 0 still yields distinct pending intents; they come out the same for
            // every widget in the loop.
            playPauseIntent.setAction(ACTION_TOGGLE_PLAY_PAUSE);
            final PendingIntent playPausePendingIntent = PendingIntent
                    .getBroadcast(context, 0, playPauseIntent, 0);

            final Intent previousIntent = new Intent(context, PlayerAppWidgetProvider.class);
            previousIntent.setAction(ACTION_PREVIOUS);
            final PendingIntent previousPendingIntent = PendingIntent
                    .getBroadcast(context, 0, previousIntent, 0);

            final Intent nextIntent = new Intent(context, PlayerAppWidgetProvider.class);
            nextIntent.setAction(ACTION_NEXT);
            final PendingIntent nextPendingIntent = PendingIntent
                    .getBroadcast(context, 0, nextIntent, 0);

            final Intent homeIntent = new Intent().setClassName(context, "com.belberio.equalizerplus.activities.HomeActivity");
            final PendingIntent homePendingIntent = PendingIntent
                    .getActivity(context, 0, homeIntent, 0);

            // build the widget views
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_player);
            views.setOnClickPendingIntent(R.id.appwidget_player_btn_play, playPausePendingIntent);
            views.setOnClickPendingIntent(R.id.appwidget_player_btn_previous, previousPendingIntent);
            views.setOnClickPendingIntent(R.id.appwidget_player_btn_next, nextPendingIntent);
            // Tapping the cover opens HomeActivity.
            views.setOnClickPendingIntent(R.id.appwidget_player_cover, homePendingIntent);
            views.setTextViewText(R.id.appwidget_player_label, track.getTitle());
            // The icon reflects playback state at build time: pause while playing, play otherwise.
            final int resPlay = PlayerManager.requireInstance().isPlaying() ? R.drawable.ic_pause_bas : R.drawable.ic_player_play;
            views.setImageViewResource(R.id.appwidget_player_btn_play, resPlay);

            // Cover size in pixels, passed to the Glide target so the bitmap is decoded at the
            // widget's cover size.
            final int sizeCover = context.getResources()
                    .getDimensionPixelSize(R.dimen.appwidget_player_cover_size);

            // Only a MediaItem track can yield a cached cover path; other tracks, or a null path
            // from the cache, fall back to the default cover.
            final String path = track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null;
            if (path == null) {
                views.setImageViewResource(R.id.appwidget_player_cover,
                                           R.drawable.ic_cover_track_small);
                // Without a cover the widget is pushed now and the loop moves on, skipping the
                // Glide load.
                appWidgetManager.updateAppWidget(widgetId, views);
                continue;
            }

            // load cover then update the widget data

            final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(sizeCover, sizeCover) {

                // A failed load still pushes the prepared views, just with the default cover.
                @Override
                public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                    views.setImageViewResource(R.id.appwidget_player_cover,
                                               R.drawable.ic_cover_track_small);
                    appWidgetManager.updateAppWidget(widgetId, views);
                }

                @Override
                public void onResourceReady(final Bitmap result, final GlideAnimation<? super Bitmap> glideAnimation) {
                    // The loaded bitmap goes into the views built for this widget, which are then
                    // pushed.
                    views.setImageViewBitmap(R.id.appwidget_player_cover, result);
                    appWidgetManager.updateAppWidget(widgetId, views);
                }

            };

            // centerCrop fills the square target; until one of the callbacks runs, the widget
            // keeps showing its previous views.
            Glide.with(context).load(path).asBitmap().centerCrop().dontAnimate().into(target);
        }
    }

}

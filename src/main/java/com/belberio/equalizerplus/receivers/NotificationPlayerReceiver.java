/*
 * Turns taps on the playback notification's buttons into player commands. The static builders
 * create broadcast pending intents aimed at this receiver, one per action, and onReceive maps each
 * action onto the shared PlayerManager instance. Close also asks PlaybackService to dismiss the
 * notification before pausing playback.
 */
package com.belberio.equalizerplus.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.services.PlaybackService;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

public class NotificationPlayerReceiver extends BroadcastReceiver {
    /**
     * Action values are used as case labels in onReceive, so they have to stay compile-time
     * constants.
     */
    static final String ACTION_VALUE_PLAY_PAUSE = "NotificationPlayerReceiver.Actions" +
            ".ACTION_PLAY_PAUSE";
    static final String ACTION_VALUE_NEXT = "NotificationPlayerReceiver.Actions.ACTION_NEXT";
    static final String ACTION_VALUE_PREVIOUS = "NotificationPlayerReceiver.Actions" +
            ".ACTION_PREVIOUS";
    static final String ACTION_VALUE_CLOSE = "NotificationPlayerReceiver.Actions.ACTION_CLOSE";

    public static PendingIntent buildCloseIntent(final Context context) {
        return buildActionIntent(context, ACTION_VALUE_CLOSE);
    }

    public static PendingIntent buildNextIntent(final Context context) {
        return buildActionIntent(context, ACTION_VALUE_NEXT);
    }

    /**
     * The intents differ only by action, so even with request code 0 each action keeps its own
     * pending intent; FLAG_UPDATE_CURRENT refreshes an existing one instead of creating another.
     */
    private static PendingIntent buildActionIntent(final Context context, final String action) {
        final Intent intent = new Intent(context, NotificationPlayerReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent buildPlayPauseIntent(final Context context) {
        return buildActionIntent(context, ACTION_VALUE_PLAY_PAUSE);
    }

    public static PendingIntent buildPreviousIntent(final Context context) {
        return buildActionIntent(context, ACTION_VALUE_PREVIOUS);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // An intent without an action makes this String switch throw a NullPointerException; any
        // action not listed ends in IllegalArgumentException.
        switch (action) {
            case ACTION_VALUE_PLAY_PAUSE:
                // Toggles on the current state: pause when playing, otherwise start the current
                // track.
                if (PlayerManager.requireInstance().isPlaying()) {
                    PlayerManager.requireInstance().pause();
                } else {
                    PlayerManager.requireInstance().startCurrentTrack();
                }
                break;
            case ACTION_VALUE_NEXT:
                PlayerManager.requireInstance().skipNext();
                break;
            case ACTION_VALUE_PREVIOUS:
                PlayerManager.requireInstance().skipPrevious();
                break;
            case ACTION_VALUE_CLOSE:
                // The notification is dismissed first, then playback is paused.
                PlaybackService.requestDismissNotification(context);
                PlayerManager.requireInstance().pause();
                break;
            default:
                throw new IllegalArgumentException("Action unsupported. Found : " + action);
        }
    }
}

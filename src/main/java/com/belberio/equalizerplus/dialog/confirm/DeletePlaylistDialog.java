package com.belberio.equalizerplus.dialog.confirm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import android.support.v4.content.LocalBroadcastManager;

import app.model.PlaylistSource;
import app.model.App;

/**
 * Method to delete a playlist.
 */
public final class DeletePlaylistDialog {

    /**
     * Extra in Intent that store the playlist id
     */
    private static final String EXTRA_PLAYLIST_ID = "DeletePlaylistDialog.Args.EXTRA_PLAYLIST_ID";
    /**
     * Extra in Intent that store the music source id
     */
    private static final String EXTRA_MUSIC_SOURCE_ID = "DeletePlaylistDialog.Args.EXTRA_MUSIC_SOURCE_ID";

    /**
     * Stores the two ids that deletePlaylist later reads back. Both are required there.
     */
    public static Bundle createExtra(int musicSourceId, long playlistId) {
        Bundle extra = new Bundle();
        extra.putInt(EXTRA_MUSIC_SOURCE_ID, musicSourceId);
        extra.putLong(EXTRA_PLAYLIST_ID, playlistId);

        return extra;
    }

    /**
     * A missing key throws instead of defaulting to 0, so a wrong extra cannot target source 0.
     */
    private static int getMusicSourceId(Bundle extra) {
        if (extra == null) {
            throw new IllegalArgumentException("Extra must not be null.");
        }

        if (!extra.containsKey(EXTRA_MUSIC_SOURCE_ID)) {
            throw new IllegalArgumentException("Invalid extra. Please use DeletePlaylistDialog#createExtra(int, long).");
        }

        return extra.getInt(EXTRA_MUSIC_SOURCE_ID);
    }

    private static long getPlaylistId(Bundle extra) {
        if (extra == null) {
            throw new IllegalArgumentException("Extra must not be null.");
        }

        if (!extra.containsKey(EXTRA_PLAYLIST_ID)) {
            throw new IllegalArgumentException("Invalid extra. Please use DeletePlaylistDialog#createExtra(int, long).");
        }

        return extra.getLong(EXTRA_PLAYLIST_ID);
    }

    public static void deletePlaylist(Context context, Bundle extra) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        // The playlist id is kept as a long but passed to the source as a string, e.g. 42 becomes
        // "42".
        long playlistId = getPlaylistId(extra);
        int musicSourceId = getMusicSourceId(extra);

        ((PlaylistSource) App.getInstance().getMusicSource(musicSourceId)).deletePlaylist(String.valueOf(playlistId));

        // The broadcast is sent only after deletePlaylist returns, so receivers run after the
        // source call has completed.
        DeletePlaylistDialogListener.sendPlaylistDeleted(context, playlistId);
    }

    public static class DeletePlaylistDialogListener extends BroadcastReceiver {
        /**
         * Extra in {@link Intent} that store the playlist id which is deleted.
         */
        private static final String EXTRA_PLAYLIST_ID = "DeletePlaylistDialogListener.Extra.EXTRA_PLAYLIST_ID";
        /**
         * The intent action used to send the broadcast when a playlist is deleted.
         */
        private static final String ACTION_PLAYLIST_DELETED = "DeletePlaylistDialogListener.Action.ACTION_PLAYLIST_DELETED";

        /**
         * One filter is shared by every registration and matches only ACTION_PLAYLIST_DELETED.
         */
        private static final IntentFilter playlistDeletedFilter = new IntentFilter(ACTION_PLAYLIST_DELETED);

        /**
         * Register an {@link DeletePlaylistDialogListener} to receive broadcast.
         *
         * @param context  The {@link Context} to use to register the listener.
         * @param listener The listener to register
         */
        public static void register(Context context, DeletePlaylistDialogListener listener) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            if (listener == null) {
                throw new IllegalArgumentException("Listener must not be null");
            }

            LocalBroadcastManager.getInstance(context).registerReceiver(listener, playlistDeletedFilter);
        }

        /**
         * Send a broadcast to tell that a playlist has been deleted.
         *
         * @param context    The {@link Context} to use to send the broadcast.
         * @param playlistId The id of the deleted playlist.
         */
        public static void sendPlaylistDeleted(Context context, long playlistId) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

            Intent intent = new Intent(ACTION_PLAYLIST_DELETED);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Unregister an {@link DeletePlaylistDialogListener} to stop receiving broadcast.
         *
         * @param context  The {@link Context} to use to unregister the listener.
         * @param listener The listener to unregister
         */
        public static void unregister(Context context, DeletePlaylistDialogListener listener) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            if (listener == null) {
                throw new IllegalArgumentException("Listener must not be null.");
            }

            LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
        }

        /**
         * Called when a playlist has been deleted; subclasses are expected to override it.
         */
        protected void onPlaylistDeleted(long playlistId) {
            // Subclasses must override this. The base body throws a NullPointerException.
            throw null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and other actions are ignored.
            if ((intent != null)
                    && (ACTION_PLAYLIST_DELETED.equals(intent.getAction()))) {
                // If the extra is missing, the playlist id passed on is 0.
                long playlistId = intent.getLongExtra(EXTRA_PLAYLIST_ID, 0l);
                onPlaylistDeleted(playlistId);
            }
        }
    }
}

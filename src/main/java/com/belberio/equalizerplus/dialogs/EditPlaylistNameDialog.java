/*
 * Renames a playlist held by music source 0 and tells listeners about it. createExtra stores the
 * playlist id in a Bundle. editPlaylistName reads the id back, casts the source to
 * LocalMusicSource, calls renamePlaylist, then sends a local broadcast carrying the id and the new
 * name. PlaylistNameEditedReceiver defines that broadcast's action and extra keys and registers or
 * unregisters listeners. Its onReceive unpacks the two extras into onPlaylistNameEdited.
 */
package com.belberio.equalizerplus.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import android.support.v4.content.LocalBroadcastManager;

import app.library.LocalMusicSource;
import app.model.App;
import app.model.AsyncResult;

/**
 * Edit a playlist name
 */
public class EditPlaylistNameDialog {

    private static final String PLAYLIST_ID_EXTRA = "EditPlaylistNameDialog.Args.EXTRA_PLAYLIST_ID";

    /**
     * The id is stored without checks; getPlaylistId only verifies that the key exists.
     */
    public static Bundle createExtra(String playlistId) {
        Bundle data = new Bundle();
        data.putString(PLAYLIST_ID_EXTRA, playlistId);
        return data;
    }

    private static String getPlaylistId(Bundle extra) {
        if (extra == null) {
            throw new IllegalArgumentException("Extra must not be null.");
        }

        if (!extra.containsKey(PLAYLIST_ID_EXTRA)) {
            throw new IllegalArgumentException("Invalid extra. Please use EditPresetDialog#createExtra(Preset).");
        }

        return extra.getString(PLAYLIST_ID_EXTRA);
    }

    /**
     * Context and newName are not checked here. newName goes unchanged to renamePlaylist and into
     * the broadcast.
     */
    public static void editPlaylistName(Context context, String newName, Bundle extra) {
        String playlistId = getPlaylistId(extra);

        AsyncResult musicSource = App.getInstance().getMusicSource(0);
        // If source 0 is not a LocalMusicSource, this cast throws ClassCastException before any
        // rename or broadcast happens.
        LocalMusicSource localMusicSource = (LocalMusicSource) musicSource;
        localMusicSource.renamePlaylist(playlistId, newName);
        // Sent after renamePlaylist returns, carrying both values; onReceive reads them back under
        // the same keys.
        PlaylistNameEditedReceiver.sendPlaylistNameEdited(context, playlistId, newName);
    }

    /**
     * Receive the broadcast when a playlist is edited
     */
    public static class PlaylistNameEditedReceiver extends BroadcastReceiver {

        private static final String ACTION_PLAYLIST_NAME_EDITED =
                "EditPlaylistNameDialogReceiver.Action.ACTION_PLAYLIST_NAME_EDITED";

        /**
         * Extra keys written by sendPlaylistNameEdited and read by onReceive; both sides must use
         * these constants.
         */
        private static final String EXTRA_PLAYLIST_ID =
                "EditPlaylistNameDialogReceiver.Extra.EXTRA_PLAYLIST_ID";

        private static final String EXTRA_PLAYLIST_NEW_NAME =
                "EditPlaylistNameDialogReceiver.Extra.EXTRA_PLAYLIST_NEW_NAME";

        private static final IntentFilter playlistNameEditedFilter =
                new IntentFilter(ACTION_PLAYLIST_NAME_EDITED);

        public static void register(Context context, PlaylistNameEditedReceiver listener) {
            if (context == null)
                throw new IllegalArgumentException("Context must not be null.");

            if (listener == null)
                throw new IllegalArgumentException("Listener must not be null");

            LocalBroadcastManager.getInstance(context).registerReceiver(listener, playlistNameEditedFilter);
        }

        public static void sendPlaylistNameEdited(Context context, String playlistId,
                                                  String newName) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

            Intent intent = new Intent(ACTION_PLAYLIST_NAME_EDITED);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
            intent.putExtra(EXTRA_PLAYLIST_NEW_NAME, newName);

            localBroadcastManager.sendBroadcast(intent);
        }

        public static void unregister(Context context, PlaylistNameEditedReceiver listener) {
            if (context == null)
                throw new IllegalArgumentException("Context must not be null.");

            if (listener == null)
                throw new IllegalArgumentException("Listener must not be null.");

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.unregisterReceiver(listener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. A missing extra reaches the hook as null, since
            // getStringExtra returns null for an absent key.
            if (intent == null || !ACTION_PLAYLIST_NAME_EDITED.equals(intent.getAction())) {
                return;
            }

            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            String newName = intent.getStringExtra(EXTRA_PLAYLIST_NEW_NAME);
            onPlaylistNameEdited(playlistId, newName);
        }

        protected void onPlaylistNameEdited(String playlistId, String newName) {
            // Subclasses override this.
            throw null;
        }
    }
}

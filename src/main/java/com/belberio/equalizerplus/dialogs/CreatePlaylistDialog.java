/*
 * Builds the argument bundle for a playlist-creation request and, given a name, turns it into a
 * new playlist. createExtra packs a music source id and track ids. createPlaylist reads them back,
 * looks the source up through App, resolves each id to a Track and creates the playlist. It then
 * announces the playlist through a local broadcast and, for a BasePlayerActivity, a toast.
 * PlaylistCreatedReceiver owns that broadcast: listeners register with it, createPlaylist sends
 * through it, and onReceive passes matching intents to onPlaylistCreated. The Bundle must come
 * from createExtra, because the private getters reject a bundle that lacks either key.
 */
package com.belberio.equalizerplus.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import android.support.v4.content.LocalBroadcastManager;

import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.List;

import app.model.App;
import app.model.Track;
import app.model.AsyncResult;
import app.model.AsyncResult.MusicSourceResult;
import app.model.PlaylistSource;

/**
 * Create a playlist
 */
public final class CreatePlaylistDialog {

    /**
     * Keys shared by createExtra and the private getters, so a bundle can only be read back if it
     * was written under these exact keys.
     */
    private static final String EXTRA_MUSIC_SOURCE_ID = "CreatePlaylistDialog.Extra.EXTRA_MUSIC_SOURCE_ID";
    private static final String EXTRA_TRACK_IDS = "CreatePlaylistDialog.Extra.EXTRA_TRACK_IDS";

    /**
     * Track ids may be an empty array but not null. The music source id is not checked here, only
     * later when createPlaylist looks it up.
     */
    public static Bundle createExtra(int musicSourceId, String[] trackIds) {
        if (trackIds == null) {
            throw new IllegalArgumentException("Track ids must not be null.");
        }

        Bundle data = new Bundle();
        data.putInt(EXTRA_MUSIC_SOURCE_ID, musicSourceId);
        data.putStringArray(EXTRA_TRACK_IDS, trackIds);

        return data;
    }

    /**
     * Throws when the key is absent rather than returning the Bundle default of 0, so a bundle not
     * built by createExtra fails early.
     */
    private static int getMusicSourceId(Bundle extra) {
        if (extra == null) {
            throw new IllegalArgumentException("Extra must not be null.");
        }

        if (!extra.containsKey(EXTRA_MUSIC_SOURCE_ID)) {
            throw new IllegalArgumentException("Missing extra. Please use createExtra()");
        }

        return extra.getInt(EXTRA_MUSIC_SOURCE_ID);
    }

    private static String[] getTrackIds(Bundle extra) {
        if (extra == null) {
            throw new IllegalArgumentException("Extra must not be null.");
        }

        if (!extra.containsKey(EXTRA_TRACK_IDS)) {
            throw new IllegalArgumentException("Missing extra. Please use createExtra()");
        }

        return extra.getStringArray(EXTRA_TRACK_IDS);
    }

    public static void createPlaylist(Context context, String name, Bundle extra) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Playlist name must not be empty.");
        }

        // A null lookup result also fails the instanceof check, so an unknown id ends in the
        // exception below with "null" in its message.
        AsyncResult musicSource = App.getInstance().getMusicSource(getMusicSourceId(extra));
        if (!(musicSource instanceof PlaylistSource)) {
            throw new IllegalArgumentException("Music source is not PlaylistSource. Found: " + musicSource);
        }
        final PlaylistSource playlistSource = (PlaylistSource) musicSource;

        String[] trackIds = getTrackIds(extra);
        int countItem = trackIds.length;
        List<Track> tracks = new ArrayList<>(countItem);

        // An id is dropped silently when its fetch returns null or anything other than exactly one
        // track. For example, three ids where one fetch returns null yield two tracks.
        for (int i = 0; i < countItem; i++) {
            MusicSourceResult<Track> result = musicSource.fetchTrack(trackIds[i]);
            if (result != null && result.getResultList().size() == 1) {
                tracks.add(result.getResultList().get(0));
            }
        }

        // Exactly one resolved track goes through the single-track call. Zero tracks, or two and
        // more, go through the list call, so an empty list is passed when no id resolved.
        if (tracks.size() == 1) {
            playlistSource.createPlaylistWithTrack(name, tracks.get(0));
        } else {
            playlistSource.createPlaylistWithTracks(name, tracks);
        }

        // Sent after the playlist call returns, whatever the track count, so registered receivers
        // are notified even for an empty playlist.
        PlaylistCreatedReceiver.sendPlaylistCreated(context);

        // Only a BasePlayerActivity context shows a toast. The plural quantity is the number of
        // tracks that went into the playlist.
        if (context instanceof BasePlayerActivity) {
            Resources res = context.getResources();
            String toast = res.getQuantityString(R.plurals.toast_playlist_created, tracks.size());
            ((BasePlayerActivity) context).showToast(toast);
        }
    }

    /**
     * Send broadcast when the playlist is created and allow for listener to receive them
     */
    public static class PlaylistCreatedReceiver extends BroadcastReceiver {

        /**
         * Action shared by the sending side and the filter; onReceive also compares incoming
         * intents against it.
         */
        private static final String ACTION_PLAYLIST_CREATED =
                "CreatePlaylistDialogReceiver.Action.ACTION_PLAYLIST_CREATED";

        private static final IntentFilter playlistCreatedFilter =
                new IntentFilter(ACTION_PLAYLIST_CREATED);

        public static void register(Context context, PlaylistCreatedReceiver listener) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            if (listener == null) {
                throw new IllegalArgumentException("Listener must not be null");
            }

            // LocalBroadcastManager delivers only within this process. Each register should be
            // matched by an unregister with the same listener instance.
            LocalBroadcastManager.getInstance(context).registerReceiver(listener, playlistCreatedFilter);
        }

        public static void sendPlaylistCreated(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must no be null.");
            }

            Intent intent = new Intent(ACTION_PLAYLIST_CREATED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        public static void unregister(Context context, PlaylistCreatedReceiver listener) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            if (listener == null) {
                throw new IllegalArgumentException("Listener must not be null");
            }

            LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores intents without this action, so the hook runs only for playlist-created
            // broadcasts.
            if (intent == null || !ACTION_PLAYLIST_CREATED.equals(intent.getAction())) {
                return;
            }

            onPlaylistCreated();
        }

        protected void onPlaylistCreated() {
            // Subclasses override this.
            throw null;
        }
    }
}

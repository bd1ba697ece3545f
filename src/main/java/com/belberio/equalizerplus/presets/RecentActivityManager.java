package com.belberio.equalizerplus.presets;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.model.App;
import app.model.AsyncResult;
import app.model.LibraryItem;
import app.model.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library items (tracks, artists, albums, playlists of the local library) the user played or
 * queued last, newest first. Kept in preferences by data type and key, and read back from the
 * local source, so an item gone from the library is no longer listed.
 */
public final class RecentActivityManager {

    private static final String PREFERENCES_NAME = "RecentActivityManager";
    private static final String KEY_RECENT = "RecentActivityManager.Keys.KEY_RECENT";

    /**
     * Number of items kept; the oldest goes first.
     */
    private static final int MAX_RECENT = 20;

    private static RecentActivityManager instance;

    private final SharedPreferences preferences;

    /**
     * Told after each {@link #addRecent}, on the caller's thread.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private RecentActivityManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized RecentActivityManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecentActivityManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Puts the item first; an item already listed moves to the top.
     */
    public void addRecent(LibraryItem item) {
        String entry = item.getDataType() + ":" + item.getKey();
        List<String> entries = readEntries();
        entries.remove(entry);
        entries.add(0, entry);
        while (entries.size() > MAX_RECENT) {
            entries.remove(entries.size() - 1);
        }
        preferences.edit().putString(KEY_RECENT, TextUtils.join(",", entries)).apply();
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /**
     * @return the items, newest first, as the local source has them now
     */
    public List<MediaItem> getRecent() {
        AsyncResult source = App.getInstance().getMusicSource(0);
        List<MediaItem> items = new ArrayList<>();
        for (String entry : readEntries()) {
            int separator = entry.indexOf(':');
            String key = entry.substring(separator + 1);
            AsyncResult.MusicSourceResult<? extends LibraryItem> result;
            switch (Integer.parseInt(entry.substring(0, separator))) {
                case 100:
                    result = source.fetchTrack(key);
                    break;
                case 101:
                    result = source.fetchArtist(key);
                    break;
                case 102:
                    result = source.fetchAlbum(key);
                    break;
                case 103:
                    result = source.fetchPlaylist(key);
                    break;
                default:
                    continue;
            }
            List<? extends LibraryItem> found = result.getResultList();
            if (!found.isEmpty() && found.get(0) instanceof MediaItem) {
                items.add((MediaItem) found.get(0));
            }
        }
        return items;
    }

    private List<String> readEntries() {
        String value = preferences.getString(KEY_RECENT, "");
        return value.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }
}

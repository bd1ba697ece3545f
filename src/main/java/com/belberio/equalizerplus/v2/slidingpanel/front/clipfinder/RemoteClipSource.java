package com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.model.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Results are cached in memory per query string for the life of the singleton. Listener callbacks
 * always run on the main thread.
 */
class RemoteClipSource extends ClipSource {
    private final List<ClipSourceListener> listeners = new ArrayList<>();
    private final Map<String, List<VideoItem>> cache = new HashMap<>();
    private final Context context;
    private final Thread mainThread;
    private final Handler handler;
    private final SearchService api;

    RemoteClipSource(Context context) {
        // Only the application context is kept, so the singleton does not hold on to a view's
        // context.
        this.context = context.getApplicationContext();
        Looper mainLooper = Looper.getMainLooper();
        this.mainThread = mainLooper.getThread();
        this.handler = new Handler(mainLooper);
        this.api = ClipUtils.createRetrofit().create(SearchService.class);

    }

    /**
     * A track is unknown only when both artist and title are empty.
     */
    private static boolean isUnknownTrack(Track track) {
        return TextUtils.isEmpty(track.getArtist()) && TextUtils.isEmpty(track.getTitle());
    }

    private void notifyFailure(final Track track) {
        // A call made off the main thread posts itself back to the main thread and returns.
        if (Thread.currentThread() != this.mainThread) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailure(track);
                }
            });
            return;
        }

        synchronized (listeners) {
            for (ListIterator<ClipSourceListener> iterator = listeners.listIterator(); iterator.hasNext(); ) {
                ClipSourceListener listener = iterator.next();
                // The lock is reentrant, so a listener calling addListener or removeListener from
                // inside this callback would change the list mid-iteration. Return true to
                // unregister instead.
                if (listener.onClipsFailed(track)) {
                    iterator.remove();
                }
            }
        }
    }

    private void notifySuccess(final Track track, final List<VideoItem> response) {
        if (Thread.currentThread() != this.mainThread) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    notifySuccess(track, response);
                }
            });
            return;
        }

        synchronized (listeners) {
            for (ListIterator<ClipSourceListener> iterator = listeners.listIterator(); iterator.hasNext(); ) {
                ClipSourceListener listener = iterator.next();
                if (listener.onClipsLoaded(track, response)) {
                    iterator.remove();
                }
            }
        }
    }

    private static String nullToEmpty(String string) {
        return (string == null) ? "" : string;
    }

    /**
     * Examples: artist "A" with title "Unknown Song" gives "A", and a null artist with title "B"
     * gives "B". The result is the cache key.
     */
    private static String buildQuery(Track track) {
        String artist = nullToEmpty(track.getArtist());
        String title = nullToEmpty(track.getTitle());
        if (title.toLowerCase().contains("unknown")) {
            title = "";
        }

        return (artist + " " + title).trim();
    }

    @Override
    boolean addListener(ClipSourceListener listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are rejected and return false.
            if (listener == null || listeners.contains(listener)) {
                return false;
            }
            return listeners.add(listener);
        }
    }

    @Override
    int requestClips(final Track track) {
        if ((track == null) || isUnknownTrack(track)) {
            return -2;
        }

        if (!ClipUtils.isNetworkAvailable(this.context)) {
            return -1;
        }

        final String query = buildQuery(track);
        // A cache hit notifies listeners before this method returns.
        if (this.cache.containsKey(query)) {
            notifySuccess(track, this.cache.get(query));
            return 0;
        }

        // channel is null and both flags are false for every search. The package name is sent with
        // the request.
        api.search(buildQuery(track), null, false, false, context.getPackageName()).enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                notifyFailure(track);
            }

            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                // Unsuccessful or bodiless responses are not cached, so the next request goes to
                // the network again.
                if (!response.isSuccessful() || response.body() == null) {
                    RemoteClipSource.this.notifyFailure(track);
                    return;
                }
                // Empty lists are cached too. isCachedEmpty depends on this.
                RemoteClipSource.this.cache.put(query, response.body());
                RemoteClipSource.this.notifySuccess(track, response.body());
            }
        });

        // 0 means the request has started, and the outcome arrives only through listeners.
        return 0;
    }

    @Override
    public boolean isCachedEmpty(Track track) {
        // A null or unknown track is reported as not cached-empty rather than as an error.
        if ((track == null) || isUnknownTrack(track)) {
            return false;
        }

        String query = buildQuery(track);
        List<VideoItem> clips = this.cache.get(query);
        return (clips != null) && clips.isEmpty();
    }

    @Override
    boolean removeListener(ClipSourceListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }
}

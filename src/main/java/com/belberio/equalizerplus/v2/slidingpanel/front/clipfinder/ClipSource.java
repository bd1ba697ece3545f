package com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder;

import android.content.Context;

import app.model.Track;

import java.util.List;

public abstract class ClipSource {

    private static ClipSource instance;

    /**
     * Lazily creates one shared RemoteClipSource. Later calls return that instance and ignore
     * their context argument.
     */
    public static ClipSource getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteClipSource(context);
        }
        return instance;
    }

    abstract boolean addListener(ClipSourceListener listener);

    // Returns -2 when the track has no usable metadata, -1 without network, 0 otherwise.
    abstract int requestClips(Track track);

    /**
     * True only when a finished search for this track returned an empty list.
     */
    public abstract boolean isCachedEmpty(Track track);

    abstract boolean removeListener(ClipSourceListener listener);

    // Returning true from a callback unregisters the listener.
    interface ClipSourceListener {
        boolean onClipsLoaded(Track track, List<VideoItem> videoItems);

        boolean onClipsFailed(Track track);
    }
}

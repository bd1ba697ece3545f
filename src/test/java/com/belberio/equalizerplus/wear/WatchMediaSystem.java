package com.belberio.equalizerplus.wear;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The system's side of the watch app's media session, which Robolectric doesn't keep: records the
 * metadata and state the app sets on the session, and sends it the controls that the watch's media
 * UI sends (play, pause, next, previous, volume), as the system does through the session's callback
 * binder.
 */
public final class WatchMediaSystem {
    public MediaMetadata metadata;
    public PlaybackState state;
    private final MediaSession session;

    private WatchMediaSystem(MediaSession session) throws ClassNotFoundException {
        this.session = session;
        Class<?> binder = Class.forName("android.media.session.ISession");
        ReflectionHelpers.setField(session, "mBinder", Proxy.newProxyInstance(binder.getClassLoader(),
                new Class<?>[]{binder}, (proxy, method, args) -> {
                    if (method.getName().equals("setMetadata")) {
                        metadata = (MediaMetadata) args[0];
                    } else if (method.getName().equals("setPlaybackState")) {
                        state = (PlaybackState) args[0];
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type.isPrimitive() && type != void.class ? 0 : null;
                }));
    }

    public static WatchMediaSystem attach(MediaSession session) throws ClassNotFoundException {
        return new WatchMediaSystem(session);
    }

    /** A control from the watch's media UI: onPlay, onPause, onNext, onPrevious, or onAdjustVolume with a direction. */
    public void send(String control, int... direction) throws Exception {
        Object stub = ReflectionHelpers.getField(session, "mCbStub");
        for (Method method : stub.getClass().getMethods()) {
            if (method.getName().equals(control)) {
                Object[] args = direction.length == 0 ? new Object[]{"watch", 0, 0} : new Object[]{"watch", 0, 0, direction[0]};
                method.invoke(stub, args);
                return;
            }
        }
        throw new NoSuchMethodException(control);
    }

    /** Title, artist, album and state, as the watch's media notification shows them. */
    public String describe() {
        return metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE) + " / "
                + metadata.getString(MediaMetadata.METADATA_KEY_ARTIST) + " / "
                + metadata.getString(MediaMetadata.METADATA_KEY_ALBUM)
                + (state.getState() == PlaybackState.STATE_PLAYING ? " (playing)" : " (paused)");
    }
}

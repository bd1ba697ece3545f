/*
 * Answers one music track as JSON, found by the path's id. An id matching no music track answers
 * 404, and a non-numeric id 400.
 */
package app.music.server.handler.api.track;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Answers one track.
 */
public class TrackHandler extends ApiHandler {

    public TrackHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return first(tracks(request, Audio.Media._ID + "=?", request.idArg(), null), "track");
    }
}

/*
 * Answers a JSON page of every music track in the library, ordered by title key and cut by offset
 * and limit.
 */
package app.music.server.handler.api.track;

import android.content.Context;

import app.music.server.handler.ApiHandler;

/**
 * Lists the library's tracks, by title.
 */
public class TrackListHandler extends ApiHandler {

    public TrackListHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return page(tracks(request, null, null, null), request);
    }
}

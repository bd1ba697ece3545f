/*
 * Answers a JSON page of all playlists, ordered by name, each with its track count, cut by the
 * offset and limit parameters.
 */
package app.music.server.handler.api.playlist;

import android.content.Context;

import app.music.server.handler.ApiHandler;

/**
 * Lists the library's playlists, by name.
 */
public class PlaylistListHandler extends ApiHandler {

    public PlaylistListHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return page(playlists(request, null, null), request);
    }
}

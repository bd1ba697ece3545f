/*
 * Answers a JSON page of every artist that has music tracks, ordered by artist key and cut by
 * offset and limit.
 */
package app.music.server.handler.api.artist;

import android.content.Context;

import app.music.server.handler.ApiHandler;

/**
 * Lists the library's artists, by name.
 */
public class ArtistListHandler extends ApiHandler {

    public ArtistListHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return page(artists(request, null, null), request);
    }
}

/*
 * Answers a JSON page of every album that has music tracks, ordered by album key and cut by the
 * offset and limit parameters.
 */
package app.music.server.handler.api.album;

import android.content.Context;

import app.music.server.handler.ApiHandler;

/**
 * Lists the library's albums, by name.
 */
public class AlbumListHandler extends ApiHandler {

    public AlbumListHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return page(albums(request, null, null), request);
    }
}

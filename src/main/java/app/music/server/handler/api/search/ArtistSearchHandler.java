/*
 * Answers a JSON page of artists whose name matches "%query%" with LIKE. A missing query parameter
 * gives "%%", which matches every non-null name.
 */
package app.music.server.handler.api.search;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Lists the artists whose name holds the query.
 */
public class ArtistSearchHandler extends ApiHandler {

    public ArtistSearchHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return page(artists(request, Audio.Media.ARTIST + " LIKE ?", new String[] { request.like() }), request);
    }
}

/*
 * Answers a JSON page of albums whose name matches "%query%" with LIKE. With no query parameter
 * the pattern is "%%", which matches every non-null name.
 */
package app.music.server.handler.api.search;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Lists the albums whose name holds the query.
 */
public class AlbumSearchHandler extends ApiHandler {

    public AlbumSearchHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return page(albums(request, Audio.Media.ALBUM + " LIKE ?", new String[] { request.like() }), request);
    }
}

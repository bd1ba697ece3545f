/*
 * Answers a JSON page of playlists whose name matches "%query%" with LIKE. Unlike the track-based
 * searches, playlists() adds no music filter to this selection.
 */
package app.music.server.handler.api.search;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Lists the playlists whose name holds the query.
 */
public class PlaylistSearchHandler extends ApiHandler {

    public PlaylistSearchHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return page(playlists(request, Audio.Playlists.NAME + " LIKE ?", new String[] { request.like() }), request);
    }
}

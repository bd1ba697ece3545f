/*
 * Answers a JSON page of music tracks whose title, artist or album matches the query pattern,
 * sorted by title key.
 */
package app.music.server.handler.api.search;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Lists the tracks whose title, artist or album holds the query.
 */
public class TrackSearchHandler extends ApiHandler {

    public TrackSearchHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        String like = request.like();
        // music() wraps this OR chain in parentheses, so the music filter applies to all three
        // alternatives. The same pattern fills each of the three placeholders.
        return page(tracks(request, Audio.Media.TITLE + " LIKE ? OR " + Audio.Media.ARTIST + " LIKE ? OR "
                + Audio.Media.ALBUM + " LIKE ?", new String[] { like, like, like }, null), request);
    }
}

/*
 * Answers a JSON page of the music tracks with the path's artist id. The null order makes tracks()
 * sort by title key; an unknown artist gives an empty page.
 */
package app.music.server.handler.api.artist;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Lists the tracks of an artist, by title.
 */
public class ArtistTracksHandler extends ApiHandler {

    public ArtistTracksHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return page(tracks(request, Audio.Media.ARTIST_ID + "=?", request.idArg(), null), request);
    }
}

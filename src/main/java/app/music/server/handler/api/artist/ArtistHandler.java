/*
 * Answers one artist as JSON. The music tracks with the path's artist id are grouped into one
 * Artist with its track count; none found answers 404.
 */
package app.music.server.handler.api.artist;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Answers one artist.
 */
public class ArtistHandler extends ApiHandler {

    public ArtistHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return first(artists(request, Audio.Media.ARTIST_ID + "=?", request.idArg()), "artist");
    }
}

/*
 * Answers a JSON page of the albums found among the music tracks of the path's artist id. An
 * unknown artist yields an empty page rather than 404.
 */
package app.music.server.handler.api.artist;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Lists the albums of an artist, by name.
 */
public class ArtistAlbumsHandler extends ApiHandler {

    public ArtistAlbumsHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return page(albums(request, Audio.Media.ARTIST_ID + "=?", request.idArg()), request);
    }
}

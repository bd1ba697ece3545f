/*
 * Answers an album's cover image. Only albums that have music tracks count, so an album id with
 * none is answered 404, and a non-numeric id 400.
 */
package app.music.server.handler.api.album;

import android.content.Context;
import android.provider.MediaStore.Audio;

import org.apache.http.HttpResponse;

import app.music.server.handler.ApiHandler;

/**
 * Answers the cover of an album.
 */
public class AlbumArtHandler extends ApiHandler {

    public AlbumArtHandler(Context context) {
        super(context);
    }

    @Override
    protected void answer(Request request, HttpResponse response) {
        // sendAlbumArt answers 404 when no cover can be read for the album found.
        sendAlbumArt(response, Long.parseLong(first(albums(request, Audio.Media.ALBUM_ID + "=?", request.idArg()), "album").getId()));
    }
}

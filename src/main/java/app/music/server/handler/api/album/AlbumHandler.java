/*
 * Answers one album as JSON. The music tracks carrying the path's album id are grouped into one
 * Album with its track count; finding none answers 404.
 */
package app.music.server.handler.api.album;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Answers one album.
 */
public class AlbumHandler extends ApiHandler {

    public AlbumHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return first(albums(request, Audio.Media.ALBUM_ID + "=?", request.idArg()), "album");
    }
}

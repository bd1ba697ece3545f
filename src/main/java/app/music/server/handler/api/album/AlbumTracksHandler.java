/*
 * Answers a JSON page of the music tracks with the path's album id.
 */
package app.music.server.handler.api.album;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Lists the tracks of an album, by track number.
 */
public class AlbumTracksHandler extends ApiHandler {

    public AlbumTracksHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        // Passing TRACK overrides the title-key default of tracks(). An unknown album gives an
        // empty page, not a 404.
        return page(tracks(request, Audio.Media.ALBUM_ID + "=?", request.idArg(), Audio.Media.TRACK), request);
    }
}

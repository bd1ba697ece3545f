/*
 * Answers one playlist as JSON, found by the path's id. Its track count comes from the playlist's
 * track ids; an unknown id answers 404.
 */
package app.music.server.handler.api.playlist;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Answers one playlist.
 */
public class PlaylistHandler extends ApiHandler {

    public PlaylistHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        return first(playlists(request, Audio.Playlists._ID + "=?", request.idArg()), "playlist");
    }
}

/*
 * Answers a JSON page of a playlist's music tracks, kept in play order.
 */
package app.music.server.handler.api.playlist;

import android.content.Context;
import android.provider.MediaStore.Audio;

import app.music.server.handler.ApiHandler;

/**
 * Lists the tracks of a playlist, in play order.
 */
public class PlaylistTracksHandler extends ApiHandler {

    public PlaylistTracksHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        // Its result is dropped. The call only checks that the playlist exists, so an unknown id
        // answers 404 instead of an empty page.
        first(playlists(request, Audio.Playlists._ID + "=?", request.idArg()), "playlist");
        return page(playlistTracks(request, request.id()), request);
    }
}

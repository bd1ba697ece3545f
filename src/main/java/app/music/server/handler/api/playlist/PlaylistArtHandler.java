package app.music.server.handler.api.playlist;

import android.content.Context;

import org.apache.http.HttpResponse;

import app.music.server.handler.ApiHandler;

/**
 * Answers the cover of the album of a playlist's first track.
 */
public class PlaylistArtHandler extends ApiHandler {

    public PlaylistArtHandler(Context context) {
        super(context);
    }

    @Override
    protected void answer(Request request, HttpResponse response) {
        sendAlbumArt(response, first(playlistTracks(request, request.id()), "playlist track").getAlbumId());
    }
}

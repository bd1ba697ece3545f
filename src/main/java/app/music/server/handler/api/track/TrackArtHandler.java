/*
 * Answers the cover of a track's album. An unknown track id answers 404, as does an album without
 * a readable cover.
 */
package app.music.server.handler.api.track;

import android.content.Context;
import android.provider.MediaStore.Audio;

import org.apache.http.HttpResponse;

import app.music.server.handler.ApiHandler;

/**
 * Answers the cover of a track's album.
 */
public class TrackArtHandler extends ApiHandler {

    public TrackArtHandler(Context context) {
        super(context);
    }

    @Override
    protected void answer(Request request, HttpResponse response) {
        sendAlbumArt(response, first(tracks(request, Audio.Media._ID + "=?", request.idArg(), null), "track").getAlbumId());
    }
}

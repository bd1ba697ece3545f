/*
 * Answers the cover of the artist's first album in album-key order. An artist with no music tracks
 * answers 404, and a non-numeric id 400.
 */
package app.music.server.handler.api.artist;

import android.content.Context;
import android.provider.MediaStore.Audio;

import org.apache.http.HttpResponse;

import app.music.server.handler.ApiHandler;

/**
 * Answers the cover of an artist's first album.
 */
public class ArtistArtHandler extends ApiHandler {

    public ArtistArtHandler(Context context) {
        super(context);
    }

    @Override
    protected void answer(Request request, HttpResponse response) {
        // The first album's id, parsed back to a number, selects which cover is sent.
        sendAlbumArt(response, Long.parseLong(first(albums(request, Audio.Media.ARTIST_ID + "=?", request.idArg()), "artist").getId()));
    }
}

/*
 * Streams a track's audio file. The track is looked up by the path's id among music tracks; an
 * unknown id answers 404.
 */
package app.music.server.handler.api.track;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import java.io.File;

import app.music.model.Track;
import app.music.server.util.MediaUrls;

import org.apache.http.HttpResponse;

import app.music.server.handler.ApiHandler;

/**
 * Answers the file of a track: MP3 as audio/mpeg, other files as plain bytes.
 */
public class TrackStreamHandler extends ApiHandler {

    public TrackStreamHandler(Context context) {
        super(context);
    }

    @Override
    protected void answer(Request request, HttpResponse response) {
        Track track = first(tracks(request, Audio.Media._ID + "=?", request.idArg(), null), "track");
        // getExtension lower-cases, so "song.MP3" also gives audio/mpeg. A path without an
        // extension gives null and so application/octet-stream.
        String type = "mp3".equals(MediaUrls.getExtension(track.getFilePath())) ? "audio/mpeg" : "application/octet-stream";
        // The file is opened through the content resolver; if it can't be read, sendStream answers
        // 404.
        sendStream(response, Uri.fromFile(new File(track.getFilePath())), type);
    }
}

/*
 * Immutable description of one track lookup: a required id, used as the cache file name and
 * failure key, plus optional artist, album and track for the search.
 */
package app.renranix.drawer;

import android.text.TextUtils;

public class RenranixQuery {

    protected final String artist;
    protected final String album;
    protected final String track;
    protected final String id;

    public RenranixQuery(String id, String artist, String album, String track) {
        // Null or empty ids are rejected because ids key the cache file, the pending check and the
        // failure records.
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Id can't be empty");
        }
        this.id = id;
        this.artist = artist;
        this.album = album;
        this.track = track;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getId() {
        return id;
    }

    public String getTrack() {
        return track;
    }

    @Override
    public String toString() {
        return "RenranixQuery{" +
                "mArtist='" + artist + '\'' +
                ", mAlbum='" + album + '\'' +
                ", mTrack='" + track + '\'' +
                ", mId='" + id + '\'' +
                '}';
    }
}

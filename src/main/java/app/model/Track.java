package app.model;

/**
 * A piece of music of a source's catalog.
 */
public interface Track extends LibraryItem {

    String getId();

    String getTitle();

    String getTrackTitle();

    String getArtistName();

    String getAlbumName();

    /**
     * @return the length in milliseconds.
     */
    long getDuration();

    /**
     * @return the text a list shows for the track.
     */
    String getDisplayName();
}

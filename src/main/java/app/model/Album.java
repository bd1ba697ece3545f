package app.model;

/**
 * An album of a source's catalog.
 */
public interface Album extends LibraryItem {

    String getId();

    String getAlbumName();

    String getArtistName();

    int getTrackCount();
}

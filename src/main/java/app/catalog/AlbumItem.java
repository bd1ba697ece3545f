package app.catalog;

import app.model.Album;

/**
 * An album as the music network lists it.
 */
public interface AlbumItem extends NetworkItem, Album {

    String getAlbumArtist();

    int getTrackCount();

    @Override
    default String getArtistName() {
        return getAlbumArtist();
    }
}

package app.catalog;

/**
 * An album as the music network lists it.
 */
public interface AlbumItem {

    String getItemId();

    int getItemType();

    String getAlbumName();

    String getAlbumArtist();

    int getTrackCount();

    String getCoverUrl(int width, int height);
}

package app.catalog;

/**
 * An artist as the music network lists it.
 */
public interface ArtistItem {

    String getItemId();

    int getItemType();

    String getArtistName();

    String getCoverUrl(int width, int height);
}

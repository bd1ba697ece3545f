package app.catalog;

/**
 * A playlist as the music network lists it.
 */
public interface CatalogItem {

    String getItemId();

    int getItemType();

    String getPlaylistName();

    int getNumberOfTracks();

    String getCoverUrl(int width, int height);
}

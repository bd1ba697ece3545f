package app.model;

/**
 * A playlist of a source's catalog.
 */
public interface CatalogItem extends LibraryItem {

    String getId();

    String getPlaylistName();

    int getTrackCount();
}

package app.model;

/**
 * An artist of a source's catalog.
 */
public interface Artist extends LibraryItem {

    String getId();

    String getArtistName();
}

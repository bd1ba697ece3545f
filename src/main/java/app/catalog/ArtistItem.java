package app.catalog;

import app.model.Artist;

/**
 * An artist as the music network lists it.
 */
public interface ArtistItem extends NetworkItem, Artist {
}

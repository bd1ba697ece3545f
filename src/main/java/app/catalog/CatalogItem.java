package app.catalog;

/**
 * A playlist as the music network lists it.
 */
public interface CatalogItem extends NetworkItem, app.model.CatalogItem {

    int getNumberOfTracks();
}

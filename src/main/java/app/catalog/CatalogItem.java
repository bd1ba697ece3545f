package app.catalog;

/**
 * A playlist as the music network lists it.
 */
public interface CatalogItem extends NetworkItem, app.model.CatalogItem {

    int getNumberOfTracks();

    @Override
    default int getTrackCount() {
        return getNumberOfTracks();
    }
}

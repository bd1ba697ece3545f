package app.catalog;

import app.model.LibraryItem;

/**
 * An item as the music network lists it: its id and type as the server gives them, and the
 * position of the source it was read from, which stands for its source id.
 */
public interface NetworkItem extends LibraryItem {

    String getItemId();

    int getItemType();

    String getCoverUrl(int width, int height);

    int getPosition();

    void setPosition(int position);

    @Override
    default String getKey() {
        return getItemId();
    }

    @Override
    default int getDataType() {
        return getItemType();
    }

    @Override
    default int getSourceId() {
        return getPosition();
    }

    @Override
    default void setSourceId(int sourceId) {
        setPosition(sourceId);
    }

    @Override
    default String getArtUrl(int width, int height) {
        return getCoverUrl(width, height);
    }
}

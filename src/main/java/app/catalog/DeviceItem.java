package app.catalog;

/**
 * A device of the music network.
 */
public interface DeviceItem {

    String getItemId();

    int getItemType();

    String getName();

    int getPosition();

    void setPosition(int position);

    String getCoverUrl(int width, int height);
}

package app.catalog;

/**
 * A device of the music network.
 */
public interface DeviceItem extends NetworkItem {

    String getName();
}

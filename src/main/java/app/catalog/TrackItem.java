package app.catalog;

/**
 * A track as the music network lists it.
 */
public interface TrackItem {

    String getItemId();

    int getItemType();

    String getTitle();

    String getArtist();

    String getAlbumTitle();

    long getDuration();

    String getDurationText();

    String getCoverUrl(int width, int height);
}

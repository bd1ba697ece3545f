/*
 * Lets a track from the music network serve as the model's Track: the model's title, artist and
 * album getters return the network's own fields, and TrackFormatter builds the display name from
 * this item.
 */
package app.catalog;

import app.model.Track;
import app.model.TrackFormatter;

/**
 * A track as the music network lists it.
 */
public interface TrackItem extends NetworkItem, Track {

    String getArtist();

    String getAlbumTitle();

    String getDurationText();

    @Override
    default String getTrackTitle() {
        return getTitle();
    }

    @Override
    default String getArtistName() {
        return getArtist();
    }

    @Override
    default String getAlbumName() {
        return getAlbumTitle();
    }

    @Override
    default String getDisplayName() {
        return TrackFormatter.format(this);
    }
}

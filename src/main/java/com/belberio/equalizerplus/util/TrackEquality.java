/*
 * Decides whether two tracks are the same by MediaItem equality plus artist, album and title, and
 * treats null and empty text as equal.
 */
package com.belberio.equalizerplus.util;

import app.model.MediaItem;
import app.model.Track;

/**
 * @see Track
 */
public final class TrackEquality {
    public static boolean isSameTrack(Track trackA, Track trackB) {
        if (trackA == trackB) {
            return true;
        }
        // By this point at most one track is null, and that case counts as unequal.
        if ((trackA != null && trackB == null) || trackA == null) {
            return false;
        }

        return MediaItem.MediaItemEquality.areEqual(trackA, trackB)
                && isSameOrEmpty(trackA.getArtistName(), trackB.getArtistName())
                && isSameOrEmpty(trackA.getAlbumName(), trackB.getAlbumName())
                && isSameOrEmpty(trackA.getTitle(), trackB.getTitle());
    }

    private static boolean isSameOrEmpty(String a, String b) {
        if (a == null) {
            // Null and empty text count as the same, so null matches "" but null does not match
            // "A".
            return b == null || b.isEmpty();
        } else if (b == null) {
            return a.isEmpty();
        }

        return a.equals(b);
    }
}

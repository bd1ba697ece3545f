package app.model;

/**
 * Builds the text a list shows for a track.
 */
public final class TrackFormatter {

    private TrackFormatter() {
    }

    /**
     * @return "artist - title", or the title alone when the artist is unknown.
     */
    public static String format(Track track) {
        String artist = track.getArtistName();
        if (artist == null || artist.isEmpty()) {
            return track.getTrackTitle();
        }
        return artist + " - " + track.getTrackTitle();
    }
}

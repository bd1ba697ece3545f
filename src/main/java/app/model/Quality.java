package app.model;

/**
 * How much of a piece of music a track gives: a short preview or the full piece.
 */
public final class Quality {

    public static final String PREVIEW = "preview";
    public static final String FULL = "full";

    /**
     * Length up to which a track is a preview, in milliseconds.
     */
    private static final int PREVIEW_MAX_MS = 30000;

    private Quality() {
    }

    /**
     * @param durationMs the track's length in milliseconds, 0 when unknown
     * @return {@link #PREVIEW} for a known length of 30 s or less, else {@link #FULL}.
     */
    public static String fromDuration(int durationMs) {
        return durationMs > 0 && durationMs <= PREVIEW_MAX_MS ? PREVIEW : FULL;
    }
}

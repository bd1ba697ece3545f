package app.catalog;

import java.util.Locale;

/**
 * Writes a duration as a list shows it.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /**
     * @param durationMs length in milliseconds
     * @return "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String format(int durationMs) {
        int seconds = durationMs / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}

package com.belberio.equalizerplus.util;

import com.belberio.equalizerplus.utils.TimeUtils;

/**
 * Formats the player's times for display.
 */
public final class TimeFormatter {

    /**
     * Format a duration as minutes and seconds.
     *
     * @param durationMs The duration in milliseconds.
     * @return The duration as "m:ss", e.g. 65000 gives "1:05".
     */
    public static String formatDuration(int durationMs) {
        return TimeUtils.secondsToString(durationMs / 1000);
    }
}

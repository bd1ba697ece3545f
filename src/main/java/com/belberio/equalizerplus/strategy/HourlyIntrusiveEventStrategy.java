package com.belberio.equalizerplus.strategy;

import android.content.Context;

import app.rating.Ratings;

import java.util.concurrent.TimeUnit;

/**
 * Rating strategy that should show the rating at most once every hour.
 * The rating is not shown when {@link Ratings#hasRating(Context)} returns true.
 */
public class HourlyIntrusiveEventStrategy extends IntrusiveEventStrategy {

    private static final long DEFAULT_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1);

    /**
     * Event recorded when the rating is shown.
     */
    private static final int EVENT_RATING_SHOWN = 0;

    private HourlyIntrusiveEventStrategy(Context context, long intervalMillis) {
        super(context, intervalMillis);
    }

    public static IntrusiveEventStrategy create(Context context) {
        if (context == null) {
            // The check comes first because the constructor calls getApplicationContext on the
            // context.
            throw new IllegalArgumentException("Context cannot be null.");
        }

        return new HourlyIntrusiveEventStrategy(context, DEFAULT_INTERVAL_MILLIS);
    }

    @Override
    public boolean shouldShowRating() {
        // isIntervalElapsed always runs first, so the first call records a start time even when a
        // rating already exists.
        boolean showRating = isIntervalElapsed() && !Ratings.hasRating(context);
        if (showRating) {
            // The showing restarts the hour.
            recordEvent(EVENT_RATING_SHOWN);
        }
        return showRating;
    }
}

package com.belberio.equalizerplus.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.rating.RatingStrategy;

import java.util.concurrent.TimeUnit;

/**
 * Abstract strategy for every strategy that records a time and will create events not always
 * wanted by the user, like showing a rating screen.
 * Every extender of this class accesses the same shared preferences.
 */
public abstract class IntrusiveEventStrategy implements RatingStrategy {

    private static class Keys {
        /**
         * Preference key.
         * <p>Type : Long.</p>
         */
        private static final String KEY_LAST_EVENT_TIME = "IntrusiveEventStrategy.Keys.KEY_1";

        /**
         * Preference key.
         * <p>Type : int.</p>
         */
        private static final String KEY_LAST_EVENT = "IntrusiveEventStrategy.Keys.KEY_2";
    }

    protected static final long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

    protected Context context;
    protected long intervalMillis;

    public IntrusiveEventStrategy(Context context, long intervalMillis) {
        // The application context is kept so the strategy does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.intervalMillis = intervalMillis;
    }

    /**
     * Returns true if the {@link IntrusiveEventStrategy#intervalMillis interval}
     * has passed since the last recorded event ({@link IntrusiveEventStrategy#recordEvent(int)}).
     * If no event was recorded yet, one is recorded and false is returned.
     */
    protected boolean isIntervalElapsed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Timestamp of the last recorded event.
        final long lastEventTime = preferences.getLong(Keys.KEY_LAST_EVENT_TIME, -1);
        // Wall-clock time in milliseconds, which stays comparable across device restarts.
        final long now = System.currentTimeMillis();

        // The first call stores a start time and returns false, since lastEventTime is still -1.
        if (lastEventTime == -1) {
            // Never recorded - start tracking now.
            recordEvent(-1);
        }

        // With a one-hour interval (3,600,000 ms), a stored time of 1,000,000 and now at
        // 4,700,000, the gap of 3,700,000 returns true.
        return lastEventTime != -1 && intervalMillis <= Math.abs(now - lastEventTime);
    }

    /**
     * Record the event passed, using the {@link IntrusiveEventStrategy.Keys#KEY_LAST_EVENT}
     * shared preference key.
     *
     * @param event Event to record associated with the time.
     */
    protected void recordEvent(int event) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(Keys.KEY_LAST_EVENT, event);
        // Every recorded event also restarts the interval.
        editor.putLong(Keys.KEY_LAST_EVENT_TIME, System.currentTimeMillis());
        editor.apply();
    }
}

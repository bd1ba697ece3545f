package app.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * <p>Defines a strategy to show rating dialog periodically.</p>
 *
 * This strategy takes a interval as reference to show rating dialog.
 */
public class ElapsedTimeRatingStrategy implements RatingStrategy {

    /**
     * Default shared preference key
     */
    private static final String DEFAULT_KEY_LAST_TIME = "ElapsedTimeRatingStrategy.Key.DEFAULT_KEY_LAST_TIME";

    /**
     * Key used to save the last date time of show
     */
    protected String key;

    /**
     * Minimum interval in ms between 2 {@link android.app.Dialog} of rating.
     */
    protected long minIntervalMs;
    /**
     * Context used to read previous saved ratings.
     */
    protected Context context;

    /**
     * Create a {@link ElapsedTimeRatingStrategy}. This will show the dialog after {@code minIntervalMs}.
     *
     * @param context       used to read previous saved ratings. Stored as its application context.
     * @param minIntervalMs minimum interval in ms
     */
    public ElapsedTimeRatingStrategy(Context context, long minIntervalMs) {
        // Uses the shared default key, so all instances built this way share one timer.
        this(context, DEFAULT_KEY_LAST_TIME, minIntervalMs);
    }

    /**
     * Create a {@link ElapsedTimeRatingStrategy}. This will show the dialog after {@code minIntervalMs}.
     *
     * @param context       used to read previous saved ratings. Stored as its application context.
     * @param key           shared preferences keys
     * @param minIntervalMs minimum interval in ms
     */
    public ElapsedTimeRatingStrategy(Context context, String key, long minIntervalMs) {
        // Keeps only the application context, so the strategy never holds on to an Activity.
        this.context = context.getApplicationContext();
        this.key = key;
        this.minIntervalMs = minIntervalMs;
    }

    @Override
    public boolean shouldShowRating() {
        // Once any rating is saved, this always returns false and stops writing a timestamp.
        if (Ratings.hasRating(context)) {
            return false;
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        final long lastDate = preferences.getLong(key, -1);
        // Wall-clock milliseconds, which keep counting across device reboots.
        final long now = System.currentTimeMillis();

        boolean hasToShow = false;

        // The first call only records the time and returns false, so the earliest show is one full
        // interval later.
        if (lastDate == -1) {
            editor.putLong(key, now);
        } else {
            // Strictly greater: with an interval of 1000, lastDate 0 and now 1000 do not show, but
            // now 1001 does.
            if ((minIntervalMs < (now - lastDate))) {
                editor.putLong(key, now);
                hasToShow = true;
            }
        }

        // apply writes asynchronously; the new time takes effect in memory right away.
        editor.apply();

        return hasToShow;
    }
}

package app.rating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * <p>Intent receiver class to analyze rating user could have made.</p>
 */
public class RatingReceiver extends BroadcastReceiver {

    /**
     * Intent to be received when a rating has been made.
     * <p/>
     * {@see RatingReceiver#EXTRA_RATING_VALUE} to have the content
     */
    private static final String ACTION_RATING_COMPLETED = "com.belberio.android.sdk.ratings.ACTION_RATING_COMPLETED";

    /**
     * Intent to be received when the user cancelled the rating action.
     * Triggered either when user clicked on cancel button or click outside of the view
     */
    private static final String ACTION_RATING_CANCELLED = "com.belberio.android.sdk.ratings.ACTION_RATING_CANCELLED";

    /**
     * Allow to analyze extra value from {@see RatingReceiver#ACTION_RATING_COMPLETED}
     * <p/>
     * Extras composed of the value will be found by {@see RatingReceiver#EXTRA_RATING_VALUE}
     */
    protected static final String EXTRA_RATING_VALUE = "com.belberio.android.sdk.ratings.EXTRA_RATING_VALUE";

    /**
     * Intent filter to add action to receiver
     */
    private static final IntentFilter ratingFilter = new IntentFilter();

    static {
        ratingFilter.addAction(ACTION_RATING_CANCELLED);
        ratingFilter.addAction(ACTION_RATING_COMPLETED);
    }

    /**
     * <p>Register a {@link RatingReceiver} to the system.</p>
     * Required in order to receive ratings
     *
     * @param context  used to register the receiver
     * @param receiver receiver to analyze ratings
     */
    public static void register(Context context, RatingReceiver receiver) {
        String packageName = context.getPackageName();
        // Only broadcasts sent with the same package-based permission reach this receiver; the
        // send methods must use the same string.
        context.registerReceiver(receiver, ratingFilter, packageName + ".permission.RATING", null);
    }

    /**
     * <p>Unregister the {@link RatingReceiver} of the system.</p>
     * Does not listen to the Rating anymore
     *
     * @param context  used to unregister the receiver
     * @param receiver the receiver to be unregistered
     */
    public static void unregister(Context context, RatingReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * <p>Send a cancel rating broadcasted intent.</p>
     * Has to be called when cancelling the Rating.
     *
     * @param context used to send the Intent
     */
    public static void sendCancel(Context context) {
        String permission = context.getPackageName() + ".permission.RATING";
        // Sent with the same permission string as register, or registered receivers won't get it.
        context.sendBroadcast(new Intent(ACTION_RATING_CANCELLED), permission);
    }

    /**
     * Send a rating broadcasted intent
     *
     * @param context used to send the Intent
     * @param rate    rate the user made
     */
    public static void sendRating(Context context, float rate) {
        // Inclusive range 0 to 5; the check runs before any broadcast, so out-of-range values are
        // never sent.
        if (rate < 0f || rate > 5f) {
            throw new IllegalArgumentException("Rating should be between 0 and 5. Found " + rate);
        }

        Intent intent = new Intent(ACTION_RATING_COMPLETED);
        intent.putExtra(EXTRA_RATING_VALUE, rate);
        String permission = context.getPackageName() + ".permission.RATING";
        context.sendBroadcast(intent, permission);
    }

    /**
     * Method to override to get the rating the user made
     *
     * @param rate rate for resource, between 0 and 5
     */
    public void onRatingReceived(float rate) {
        // This range check only runs when overrides call super; a missing extra arrives here as -1
        // and throws.
        if (rate < 0f || rate > 5f) {
            throw new IllegalArgumentException("Rate has to be between 0 and 5. Found " + rate);
        }

        // no-op
    }

    /**
     * Method to override to know when user cancelled the rating
     */
    public void onRatingCancelled() {
        // no-op
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Only the two actions added to ratingFilter are expected; any other action throws rather
        // than being ignored.
        if (ACTION_RATING_CANCELLED.equals(action)) {
            onRatingCancelled();
        } else if (ACTION_RATING_COMPLETED.equals(action)) {
            // -1 is the fallback when the extra is absent, which onRatingReceived rejects.
            final float itemValue = intent.getFloatExtra(EXTRA_RATING_VALUE, -1f);
            onRatingReceived(itemValue);
        } else {
            throw new IllegalArgumentException("Action not supported. Found " + action);
        }
    }
}

package app.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import android.support.annotation.StyleRes;
import android.support.v4.app.FragmentManager;

/**
 * <p>Global class helping to interact with Ratings system.</p>
 */
public final class Ratings {

    /**
     * No rating value. For default purpose when there's no rating found
     */
    public static float NO_RATING = -1f;

    /**
     * Shared preferences key to save user rating.
     */
    private static final String KEY_RATING = "Ratings.Key.KEY_RATING";

    /**
     * Get the current rating of the user. If no rating saved, will return {@see Ratings#NO_RATING}
     *
     * @param context used to get the preferences
     * @return rating, or {@code NO_RATING} if no rating is saved
     */
    public static float getRating(Context context) {
        // Missing key returns NO_RATING.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat(KEY_RATING, NO_RATING);
    }

    /**
     * <p>Indicate whether there is a rating saved</p>
     *
     * @param context used to get the preferences
     * @return {@code true} if there is a saved rating.
     * {@code false} otherwise.
     */
    public static boolean hasRating(Context context) {
        // Exact comparison against the sentinel; saveRating rejects negatives, so a saved rating
        // never equals -1.
        return Float.compare(getRating(context), NO_RATING) != 0;
    }

    /**
     * Save rating - Synchronized call
     *
     * @param context used to save the rating to preferences
     * @param rate    rate between 0 and 5
     * @return {@code true} if rating was saved.
     * {@code false} otherwise.
     */
    public static boolean saveRating(Context context, float rate) {
        // Inclusive 0 to 5; anything outside throws before storage, keeping NO_RATING free as a
        // sentinel.
        if (rate < 0f || rate > 5f) {
            throw new IllegalArgumentException("Rating should be between 0 and 5. Found " + rate);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(KEY_RATING, rate);

        // commit is synchronous, so the result reports whether the write reached storage.
        return editor.commit();
    }

    /**
     * <p>Build a {@link RatingDialogBuilder} with the proper {@code context} to fit your needs.</p>
     *
     * @param context used to build the {@link RatingDialogBuilder}
     * @return Builder used to create {@link RatingFragment}
     */
    public static RatingDialogBuilder builder(Context context) {
        return new RatingDialogBuilder(context);
    }

    /**
     * <p>Class used to {@link android.app.Dialog} in activities.</p>
     */
    public static class RatingDialogBuilder {

        /**
         * Defaults below come from the resource holder classes; setTheme and setTitle replace
         * theme and title.
         */
        protected Context context;

        protected String title;
        protected int theme;
        protected int layoutId;
        protected int ratingBarId;

        protected RatingStrategy strategy;

        /**
         * <p>Build a new {@link RatingDialogBuilder} object.</p>
         *
         * @param context used to get the default title of the rating dialog
         */
        private RatingDialogBuilder(Context context) {
            this.context = context;
            this.theme = RatingThemeResources.THEME_ID;
            // Formats the title string with the application's label as argument.
            this.title = context.getString(RatingTitleResources.TITLE_STRING_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()));
            this.layoutId = RatingLayoutResources.LAYOUT_ID;
            this.ratingBarId = RatingBarResources.RATING_BAR_ID;
        }

        /**
         * Shows a new {@link RatingFragment} when the strategy allows it, unless the one
         * found under the same tag is still active.
         *
         * @param manager  used to show the {@link RatingFragment}
         * @param strategy strategy used to indicate whether if the {@link android.app.Dialog} should show
         * @return Whether it launched the new fragment in the {@link FragmentManager}
         */
        public boolean show(FragmentManager manager, RatingStrategy strategy) {
            // Null strategy throws; there is no default.
            if (strategy != null) {
                this.strategy = strategy;
            } else {
                throw new IllegalArgumentException("Rating strategy can't be null");
            }

            // check via strategy if should show
            boolean hasBeenShown = false;
            // Called once per show; ElapsedTimeRatingStrategy records a new timestamp when it
            // returns true, even if no fragment is added below.
            if (strategy.shouldShowRating()) {
                // A new fragment is added only when none exists under this tag or isAdded() on it
                // returns false.
                if (manager.findFragmentByTag("RatingFragment") == null || !manager.findFragmentByTag("RatingFragment").isAdded()) {
                    // The same tag must be used in the lookup above and here.
                    RatingFragment
                            .newInstance(theme, title, layoutId, ratingBarId)
                            .show(manager, "RatingFragment");

                    hasBeenShown = true;
                }
            }

            return hasBeenShown;
        }

        /**
         * Set the theme of the Fragment style
         *
         * @param theme theme to be used for the fragment
         * @return {@link app.rating.Ratings.RatingDialogBuilder}
         */
        public RatingDialogBuilder setTheme(@StyleRes int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * Set the title of the dialog
         *
         * @param title tittle to show in the dialog
         * @return {@link app.rating.Ratings.RatingDialogBuilder}
         */
        public RatingDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}

package app.rating;

/**
 * <p>Defines a strategy to show rating.</p>
 *
 * Each {@link #shouldShowRating()} call by {@link app.rating.Ratings.RatingDialogBuilder#show(android.support.v4.app.FragmentManager, RatingStrategy)}
 * will result in the answer whether to show or not the rating dialog.
 */
public interface RatingStrategy {

    /**
     * <p>Indicate whether the rating should be shown</p>
     *
     * @return {@code true} if the dialog to get user rating should be showed.
     * {@code false} otherwise.
     */
    boolean shouldShowRating();
}

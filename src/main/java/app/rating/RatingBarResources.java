package app.rating;

import com.belberio.equalizerplusforandroidpro.R;

/**
 * Holds default R.id resources.
 */
public final class RatingBarResources {

    /**
     * Default id of the rating bar looked up inside the dialog layout.
     */
    public static final int RATING_BAR_ID = R.id.rating_bar;
}

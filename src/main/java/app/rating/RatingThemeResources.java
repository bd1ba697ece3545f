package app.rating;

import com.belberio.equalizerplusforandroidpro.R;

/**
 * Holds default R.style resources for the rating dialog
 */
public final class RatingThemeResources {

    /**
     * Default style passed to the dialog builder as theme.
     */
    public static final int THEME_ID = R.style.RatingTheme;
}

/*
 * Exposes the default title string id, which the builder formats with the application label.
 */
package app.rating;

import com.belberio.equalizerplusforandroidpro.R;

/**
 * Holds default R.string.ratings resources.
 */
public final class RatingTitleResources {

    public static final int TITLE_STRING_ID = R.string.default_rating_title;
}

/*
 * Exposes the default layout id that the rating dialog builder starts with.
 */
package app.rating;

import com.belberio.equalizerplusforandroidpro.R;

/**
 * Holds default R.layout resources.
 */
public final class RatingLayoutResources {

    public static final int LAYOUT_ID = R.layout.default_rating_dialog;
}

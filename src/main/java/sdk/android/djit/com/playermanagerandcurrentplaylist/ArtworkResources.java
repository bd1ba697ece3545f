package sdk.android.djit.com.playermanagerandcurrentplaylist;

import com.belberio.equalizerplusforandroidpro.R;

/**
 * Constant class to store all artwork resources :
 * <li> {@link #ARTWORK_RES_ID}.
 *
 */

public final class ArtworkResources {

    /**
     * Holds the resource identifier of the default artwork to display.
     */
    public static final int ARTWORK_RES_ID;

    static {
        // Assigned once when the class loads; getDefaultArtwork decodes this drawable.
        ARTWORK_RES_ID = R.drawable.ic_artwork_default;
    }
}

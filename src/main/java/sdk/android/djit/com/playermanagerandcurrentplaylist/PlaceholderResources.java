package sdk.android.djit.com.playermanagerandcurrentplaylist;

import com.belberio.equalizerplusforandroidpro.R;

/**
 * Constant class to store all resources that are relative to the placeholder :
 * <li> {@link #PLACEHOLDER_RES_ID}.
 *
 */

public final class PlaceholderResources {

    /**
     * Holds the identifier of the placeholder.
     */
    public static final int PLACEHOLDER_RES_ID;

    static {
        // Assigned once when the class loads, from the generated R class.
        PLACEHOLDER_RES_ID = R.drawable.placeholder;
    }
}

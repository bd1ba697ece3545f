/*
 * Exposes the drawer readme string resource id as a constant.
 */
package app.renranix.drawer;

import com.belberio.equalizerplusforandroidpro.R;

public final class DrawerResources {

    public static final int readmeText;

    static {
        readmeText = R.string.drawer_readme_text;
    }
}

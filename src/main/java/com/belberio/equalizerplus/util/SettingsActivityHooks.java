package com.belberio.equalizerplus.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Hooks of the settings screen, where a build adds rows of its own. This build adds none: the
 * screen handles every row itself.
 */
public final class SettingsActivityHooks {

    private SettingsActivityHooks() {
    }

    /**
     * Called once the settings screen is set up.
     */
    public static void onSettingsCreate(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Called first on each row click.
     *
     * @return true if the hook handled the click, false to let the screen handle it
     */
    public static boolean onSettingsItemClick(Activity activity, View view) {
        return false;
    }
}

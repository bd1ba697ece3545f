package com.belberio.equalizerplus.util;

import android.content.Context;

import com.belberio.equalizerplus.model.DrawerItem;

import java.util.List;

/**
 * Hook of the navigation drawer, where a build adds items of its own once the drawer's list is
 * built. This build adds none: the drawer lists the sources and its fixed items.
 */
public final class PresetHooks {

    private PresetHooks() {
    }

    /**
     * Called with the drawer's items each time the list is built; the hook may add to it.
     */
    public static void onPresetsLoaded(Context context, List<DrawerItem> items) {
    }
}

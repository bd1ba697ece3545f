package com.belberio.equalizerplus.presets;

import android.content.Context;

/**
 * Holds the one {@link EqualizerManager} of the process.
 */
public final class EqualizerManagerHolder {

    private static EqualizerManager instance;

    private EqualizerManagerHolder() {
    }

    /**
     * The first call builds the manager on the application context; later calls return it.
     */
    public static synchronized EqualizerManager getInstance(Context context) {
        if (instance == null) {
            instance = new EqualizerManager(context.getApplicationContext());
        }
        return instance;
    }
}

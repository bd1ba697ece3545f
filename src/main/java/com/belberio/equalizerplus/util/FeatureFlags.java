package com.belberio.equalizerplus.util;

/**
 * Switches of the features that can be turned off in a build.
 */
public final class FeatureFlags {

    /**
     * The music network (playing the music of other devices, and showing this one to them).
     */
    private static final boolean NETWORK_FEATURE_ENABLED = true;

    /**
     * @return true when the music network feature is on: the drawer discovers the other devices
     * and the settings show the network visibility and the device name.
     */
    public static boolean isFeatureEnabled() {
        return NETWORK_FEATURE_ENABLED;
    }
}

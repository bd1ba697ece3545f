package com.belberio.equalizerplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The effect settings kept across starts: whether the effects (bass boost) are on, and the
 * preamp (bass boost) level; also whether covers are kept to the local ones.
 */
public final class PresetPreferences {

    private static final String KEY_EQUALIZER_ENABLED = "PresetPreferences.Keys.KEY_EQUALIZER_ENABLED";
    private static final String KEY_PREAMP_LEVEL = "PresetPreferences.Keys.KEY_PREAMP_LEVEL";
    private static final String KEY_ONLY_LOCAL_COVER = "PresetPreferences.Keys.KEY_VISUALIZER_ENABLED";

    private PresetPreferences() {
    }

    public static boolean isEqualizerEnabled(Context context) {
        return preferences(context).getBoolean(KEY_EQUALIZER_ENABLED, false);
    }

    public static void setEqualizerEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_EQUALIZER_ENABLED, enabled).apply();
    }

    public static float getPreampLevel(Context context) {
        return preferences(context).getFloat(KEY_PREAMP_LEVEL, 0f);
    }

    public static void setPreampLevel(Context context, float level) {
        preferences(context).edit().putFloat(KEY_PREAMP_LEVEL, level).apply();
    }

    /**
     * @return true when only local covers are used (the settings' cover art row is off); false
     * until set
     */
    public static boolean isOnlyLocalCoverUsed(Context context) {
        return preferences(context).getBoolean(KEY_ONLY_LOCAL_COVER, false);
    }

    /**
     * @return true if the choice was saved
     */
    public static boolean setOnlyLocalCoverUsed(Context context, boolean enabled) {
        return preferences(context).edit().putBoolean(KEY_ONLY_LOCAL_COVER, enabled).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}

/*
 * Keeps the bass boost on/off flag and strength in the private preferences file named by
 * PREFERENCES, read back as off and 0 until first written.
 */
package com.belberio.equalizerplus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The bass boost state that EffectService keeps between its runs. Only EffectService writes it,
 * after its purchase check.
 */
public class Settings {

    /**
     * A file apart from the default preferences that PresetPreferences uses, so these keys never
     * mix with its ones.
     */
    private static final String PREFERENCES = "Settings";
    private static final String KEY_BASS_BOOST_ENABLED = "Settings.Keys.KEY_BASS_BOOST_ENABLED";
    private static final String KEY_BASS_BOOST_STRENGTH = "Settings.Keys.KEY_BASS_BOOST_STRENGTH";

    public static boolean isBassBoostEnabled(Context context) {
        return preferences(context).getBoolean(KEY_BASS_BOOST_ENABLED, false);
    }

    public static void setBassBoostEnabled(Context context, boolean enabled) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        preferences(context).edit().putBoolean(KEY_BASS_BOOST_ENABLED, enabled).apply();
    }

    /**
     * Gives 0f until a strength is first saved.
     */
    public static float getBassBoostStrength(Context context) {
        return preferences(context).getFloat(KEY_BASS_BOOST_STRENGTH, 0f);
    }

    public static void setBassBoostStrength(Context context, float strength) {
        preferences(context).edit().putFloat(KEY_BASS_BOOST_STRENGTH, strength).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

/*
 * Stores whether the user is connected to Google+ as one boolean in a private preferences file;
 * reading returns false until a value is set.
 */
package com.belberio.equalizerplus.store.rewardedaction.googlePlus;

import android.content.Context;
import android.content.SharedPreferences;

public class GooglePlusTools {

    private static final String SHARED_PREFERENCES_NAME = "com.belberio.equalizerplus.store.rewardedaction.socialgifts.googlePlus";
    private static final String IS_CONNECTED_KEY = "is_connected_to_google_plus";

    public static boolean isConnectedToGooglePlus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_CONNECTED_KEY, false);
    }

    public static void setConnectedToGooglePlus(boolean isConnected, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after already sees the new value.
        preferences.edit().putBoolean(IS_CONNECTED_KEY, isConnected).apply();
    }

}

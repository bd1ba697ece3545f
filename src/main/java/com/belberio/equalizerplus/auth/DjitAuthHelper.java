/*
 * Saves and reads a single token string in an app-private SharedPreferences file, under one fixed
 * key, through two static helpers.
 */
package com.belberio.equalizerplus.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class DjitAuthHelper
{
    private static final String SHARED_PREFERENCES_NAME = "com.belberio.equalizerplus.auth.EdjingAuthHelper";
    private static final String EDJING_AUTH_TOKEN_KEY = "is_connected_to_google_plus";

    public static String getToken(Context pContext)
    {
        SharedPreferences vPreferences = pContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns null when no token was ever stored under this key.
        return vPreferences.getString(EDJING_AUTH_TOKEN_KEY, null);
    }

    public static void setToken(String pToken, Context pContext)
    {
        SharedPreferences vPreferences = pContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // apply() writes the value in the background, so a read in the same process sees it at
        // once even before it reaches disk.
        vPreferences.edit().putString(EDJING_AUTH_TOKEN_KEY, pToken).apply();
    }
}

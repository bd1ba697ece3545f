package com.belberio.equalizerplus.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells whether the signed-in Muvit user has chosen a Muvit device, which makes the app ad-free.
 * It reads the user that the Muvit user manager keeps (preferences "MuvitManager").
 */
public final class DeviceSupport {

    private DeviceSupport() {
    }

    public static boolean isSupported(Context context) {
        String userJson = context.getSharedPreferences("MuvitManager", Context.MODE_PRIVATE)
                .getString("MuvitManager.Keys.KEY_SIGN_IN_MUVIT_USER", null);
        if (userJson == null) {
            return false;
        }
        try {
            return !new JSONObject(userJson).isNull("device-id");
        } catch (JSONException e) {
            return false;
        }
    }
}

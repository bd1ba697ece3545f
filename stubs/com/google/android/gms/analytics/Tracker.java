/*
 * Stand-in for Google Play services analytics (not served here): a tracker that writes each hit
 * it is sent to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";

    Tracker() {
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit " + params);
    }
}

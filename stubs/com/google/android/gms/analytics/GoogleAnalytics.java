/*
 * Stand-in for Google Play services analytics (not served here). No analytics server is
 * reachable: the trackers write their hits to the log only.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId the tracker's configuration (an xml resource); read by no one here.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

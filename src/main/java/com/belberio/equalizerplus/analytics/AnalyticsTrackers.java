/*
 * Hands out one shared EffectTracker backed by Google Analytics, set up from the analytics_tracker
 * XML resource and the application context.
 */
package com.belberio.equalizerplus.analytics;

import com.belberio.equalizerplus.EqualizerPlusApplication;
import com.belberio.equalizerplusforandroidpro.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTrackers {

    private static GoogleEffectTracker tracker;

    public static EffectTracker getTracker() {
        Tracker ta = GoogleAnalytics.getInstance(EqualizerPlusApplication.getContext()).newTracker(R.xml.analytics_tracker);

        // Only the tracker from the first call is wrapped and kept, and later calls return that
        // same wrapper.
        if (tracker == null) {
            tracker = new GoogleEffectTracker(ta);
        }

        return tracker;
    }
}

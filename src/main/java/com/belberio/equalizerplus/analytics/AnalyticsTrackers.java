package com.belberio.equalizerplus.analytics;

import com.belberio.equalizerplus.config.EqualizerPlusApplication;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTrackers {

    private static GoogleEffectTracker tracker;

    /**
     * Creates the shared tracker on the first call and returns that same instance afterwards.
     */
    public static EffectTracker getTracker() {
        Tracker ta = EqualizerPlusApplication.getInstance().getTracker();

        if (tracker == null) {
            tracker = new GoogleEffectTracker(ta);
        }

        return tracker;
    }
}

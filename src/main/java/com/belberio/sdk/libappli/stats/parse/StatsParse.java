package com.belberio.sdk.libappli.stats.parse;

import android.content.Intent;

import com.belberio.equalizerplus.stats.StatsProvider;
import com.belberio.sdk.libappli.stats.StatsFactory;
import com.parse.ParseAnalytics;

import java.util.Map;

/**
 * Stats provider that sends the events to Parse Analytics, named by the factory.
 */
public class StatsParse extends StatsProvider {

    /**
     * Names the events.
     */
    private final StatsFactory factory;

    public StatsParse(StatsFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onStartSession(Intent intent) {
        ParseAnalytics.trackAppOpenedInBackground(intent);
    }

    /**
     * Parse Analytics has no session to close.
     */
    @Override
    public void onEndSession() {
    }

    @Override
    public void logEvent(int eventId, Map<String, String> params) {
        ParseAnalytics.trackEventInBackground(factory.getIdForEvent(eventId), params);
    }

    @Override
    public void logEventCohorte(String eventId, Map<String, String> params) {
        ParseAnalytics.trackEventInBackground(eventId, params);
    }
}

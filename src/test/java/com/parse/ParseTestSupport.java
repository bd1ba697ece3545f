package com.parse;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test support: initializes Parse once and records the analytics events that the Parse SDK would
 * send to the server.
 */
public final class ParseTestSupport {

    /**
     * Events received by Parse Analytics: name and dimensions.
     */
    public static final List<Object[]> events = new ArrayList<Object[]>();

    private ParseTestSupport() {
    }

    public static synchronized void initialize(Context context) {
        if (Parse.isInitialized()) {
            return;
        }
        Parse.initialize(context, "test-app-id", "test-client-key");
        ParseCorePlugins.getInstance().registerAnalyticsController(new ParseAnalyticsController(null) {
            @Override
            public bolts.Task<Void> trackEventInBackground(String name, Map<String, String> dimensions, String sessionToken) {
                events.add(new Object[]{name, dimensions});
                return bolts.Task.forResult(null);
            }
        });
    }
}

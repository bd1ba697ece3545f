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
    public static final List<Object[]> events = java.util.Collections.synchronizedList(new ArrayList<Object[]>());

    /**
     * Parse tracks events after reading the current session on its own threads: waits up to 5 s
     * for the count of events.
     */
    public static int awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        return events.size();
    }

    private ParseTestSupport() {
    }

    private static ParseAnalyticsController recorder = null;

    /**
     * Parse may already be initialized by the app in an earlier test of the same JVM: its plugins
     * are then reset so that the recorder takes the analytics.
     */
    public static synchronized void initialize(Context context) {
        if (!Parse.isInitialized()) {
            Parse.initialize(context, "test-app-id", "test-client-key");
        }
        if (ParseCorePlugins.getInstance().getAnalyticsController() != recorder || recorder == null) {
            ParseCorePlugins.getInstance().reset();
            recorder = new ParseAnalyticsController(null) {
                @Override
                public bolts.Task<Void> trackEventInBackground(String name, Map<String, String> dimensions, String sessionToken) {
                    events.add(new Object[]{name, dimensions});
                    return bolts.Task.forResult(null);
                }
            };
            ParseCorePlugins.getInstance().registerAnalyticsController(recorder);
        }
    }
}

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
     * Parse tracks events on its own threads: waits up to 5 s for the count of events.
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

    /**
     * The controller registered here, which records the events.
     */
    private static ParseAnalyticsController recorder = null;

    public static synchronized void initialize(Context context) {
        if (Parse.isInitialized() && ParseCorePlugins.getInstance().getAnalyticsController() != recorder) {
            // Initialized by the app of an earlier test: made again here.
            ParseResetPlugin.dropParse();
        }
        if (!Parse.isInitialized()) {
            initializeWithRecorder(context);
        }
        // Events wait for the current user, which Parse reads from disk: read now, so that each
        // event reaches the recorder at once.
        try {
            ParseUser.getCurrentSessionTokenAsync().waitForCompletion();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void initializeWithRecorder(Context context) {
        Parse.initialize(context, "test-app-id", "test-client-key");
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

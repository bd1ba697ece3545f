/*
 * Checks that app events reach Parse Analytics with their parameters. setUp points
 * ApplicationConfig.parseServerUrl at a local ParseServerStandIn and resets Parse's queue, and
 * this must happen before app.start so Parse sends to that server. event() polls the server's
 * recorded requests while idling the main looper, then returns the dimensions of the first request
 * for the named event. tearDown stops the app, releases the stats and tracker singletons, restores
 * the URL and stops the server.
 */
package com.belberio.equalizerplus.stats.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.push.PushActivity;
import com.parse.Parse;
import com.parse.server.ParseServerStandIn;

import org.json.JSONObject;
import com.belberio.sdk.libappli.actiontracker.TrackerActionManager;
import com.belberio.sdk.libappli.stats.StatsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's events go through StatsManager to Parse Analytics, named by StatsParseFactory, with
 * their parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    private final AppStart app = new AppStart();
    private ParseServerStandIn server;
    /**
     * Kept so tearDown can put back the URL that other tests expect.
     */
    private String defaultServerUrl;

    @Before
    public void setUp() throws Exception {
        server = new ParseServerStandIn();
        defaultServerUrl = ApplicationConfig.parseServerUrl;
        // Set before any test starts the app, so Parse is initialized against this server.
        ApplicationConfig.parseServerUrl = server.getUrl();
        // Parse sends its queued requests (events) only with ACCESS_NETWORK_STATE, which Android
        // grants at install as the manifest declares it: granted, Parse makes its queue again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        // A null static field makes Parse build a new queue that sees the granted permission.
        queue.set(null, null);
    }

    @After
    public void tearDown() {
        app.stop();
        // The app leaves these started; the next test starts its own.
        StatsManager.getInstance().release();
        TrackerActionManager.getInstance().release();
        ApplicationConfig.parseServerUrl = defaultServerUrl;
        server.stop();
    }

    /** Waits for the server to receive this event, and returns its parameters. */
    private JSONObject event(String name) throws Exception {
        // 300 tries with 50 ms sleeps give an event about 15 seconds to arrive before the test
        // fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ParseServerStandIn.Request> events = server.requests("events/" + name);
            if (!events.isEmpty()) {
                // Only the first matching request is used; its "dimensions" object holds the
                // event's parameters.
                return events.get(0).json().getJSONObject("dimensions");
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no event " + name);
    }

    @Test
    public void openAndPushEventsReachParseWithTheirParams() throws Exception {
        app.start();
        JSONObject open = event("openApp");
        assertEquals("openNormal", open.getString("EventId"));
        assertEquals(ApplicationConfig.appName, open.getString("AppId"));
        assertFalse(open.getString("Language").isEmpty());

        // The com.parse.Data extra is the push payload; PushActivity reports its push_id as the
        // PushId parameter.
        Intent tap = new Intent().putExtra("com.parse.Data", "{\"type\":1,\"push_id\":\"push7\",\"alert\":\"Hi\"}");
        Robolectric.buildActivity(PushActivity.class, tap).create();
        JSONObject push = event("pushNotification");
        assertEquals("display", push.getString("EventId"));
        assertEquals("push7", push.getString("PushId"));
    }
}

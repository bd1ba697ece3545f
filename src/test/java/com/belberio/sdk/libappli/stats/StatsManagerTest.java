package com.belberio.sdk.libappli.stats;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belberio.sdk.libappli.stats.parse.ParseChannels;
import com.belberio.sdk.libappli.stats.parse.ParseInstallationManager;
import com.parse.ParseInstallation;
import com.parse.ParseTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Events logged through StatsManager reach Parse Analytics, named by the factory; push channels
 * are kept on the Parse installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatsManagerTest {

    /**
     * Names events 0..2, like the application's StatsParseFactory.
     */
    private static class NamedEvents extends StatsFactory {
        private final String[] names;

        NamedEvents(String... names) {
            this.names = names;
        }

        @Override
        public String getIdForEvent(int eventId) {
            return names[eventId];
        }

        @Override
        public int getMaxEventId() {
            return names.length;
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ParseTestSupport.initialize(app);
        ParseTestSupport.events.clear();
    }

    @After
    public void tearDown() {
        StatsManager.getInstance().release();
    }

    @Test
    public void loggedEventReachesParseWithItsNameAndParams() {
        StatsManager stats = StatsManager.getInstance();
        stats.logEvent(0, 1, Collections.singletonMap("EventId", "before init"));

        stats.init(RuntimeEnvironment.getApplication(), new NamedEvents("rewardedActionDone", "interstitiel", "pushNotification"));
        // A second init (the application and the start thread both call it) keeps the first factory.
        stats.init(RuntimeEnvironment.getApplication(), new NamedEvents("other", "other", "other"));

        Map<String, String> params = new HashMap<String, String>();
        params.put("EventId", "click");
        params.put("PushId", "p1");
        stats.logEvent(0, 2, params);
        stats.logEvent(0, 3, params); // no such event
        stats.logEvent(1, 0, params); // no such provider

        assertEquals(1, ParseTestSupport.events.size());
        assertEquals("pushNotification", ParseTestSupport.events.get(0)[0]);
        assertEquals(params, ParseTestSupport.events.get(0)[1]);
    }

    @Test
    public void channelsAreSavedOnTheInstallation() {
        ParseChannels first = new ParseChannels();
        first.addChannel("has-v-free");
        first.addChannel("is-at-level-1");
        first.removeChannel("has-v-pro");
        ParseInstallationManager.getInstance().save(first);

        ParseChannels next = new ParseChannels();
        next.removeChannel("is-at-level-1");
        next.addChannel("is-at-level-2");
        next.addChannel("has-v-free");
        ParseInstallationManager.getInstance().save(next);

        assertEquals(Arrays.asList("has-v-free", "is-at-level-2"),
                ParseInstallation.getCurrentInstallation().getList("channels"));
    }
}

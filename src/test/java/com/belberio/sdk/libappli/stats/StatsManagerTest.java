/*
 * Checks StatsManager with the app's StatsParseFactory against ParseTestSupport, which records
 * each Parse Analytics event as a name and params pair. setUp initializes Parse, clears the
 * recorded events and releases the StatsManager singleton, and tearDown releases it again. Events
 * are logged by provider and event index. One test logs valid and invalid pairs before and after
 * init and expects a single event. Another installs a config whose track action credits app
 * installs to splashes through TrackerActionManager. A third saves two channel changes and reads
 * the installation's channel list.
 */
package com.belberio.sdk.libappli.stats;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.sdk.libappli.actiontracker.OnTrackAction;
import com.belberio.sdk.libappli.actiontracker.TrackerActionManager;
import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallationSplash;
import com.belberio.sdk.libappli.ads.AdsManager;
import com.belberio.sdk.libappli.ads.ICohortManager;
import com.belberio.sdk.libappli.ads.data.Ad;
import com.belberio.sdk.libappli.config.IAppConfig;
import com.belberio.sdk.utils.config.Config;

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

import java.util.Arrays;
import java.util.Map;

/**
 * Events logged through StatsManager reach Parse Analytics, named by the application's
 * StatsParseFactory; a tracked install is credited to its splash; push channels are kept on the
 * Parse installation.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class StatsManagerTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ParseTestSupport.initialize(app);
        ParseTestSupport.events.clear();
        // The app, started by an earlier test of this JVM, leaves its StatsManager initialized.
        StatsManager.getInstance().release();
    }

    @After
    public void tearDown() {
        StatsManager.getInstance().release();
    }

    @Test
    public void loggedEventReachesParseWithItsNameAndParams() throws Exception {
        StatsManager stats = StatsManager.getInstance();
        // Logged before init, so it is not expected among the recorded events.
        stats.logEvent(0, StatsParseFactory.EVENT_PUSH, StatsParseFactory.createBaseParams("EventId", "before init"));

        // The application and the start thread both init; the second call changes nothing.
        stats.init(RuntimeEnvironment.getApplication(), new StatsParseFactory());
        stats.init(RuntimeEnvironment.getApplication(), new StatsParseFactory());

        // The extended params carry the push id "p1" under the PushId key.
        Map<String, String> params = StatsParseFactory.createExtendedParams("EventId", "click", null, "p1");
        stats.logEvent(0, StatsParseFactory.EVENT_PUSH, params);
        stats.logEvent(0, 9, params); // no such event
        stats.logEvent(1, 0, params); // no such provider

        // Exactly one event is expected: only the valid provider and event pair logged after init.
        assertEquals(1, ParseTestSupport.awaitEvents(1));
        // EVENT_PUSH is sent under the name "pushNotification", with the params map unchanged.
        assertEquals("pushNotification", ParseTestSupport.events.get(0)[0]);
        assertEquals("p1", ((Map<?, ?>) ParseTestSupport.events.get(0)[1]).get("PushId"));
        assertEquals(params, ParseTestSupport.events.get(0)[1]);
    }

    @Test
    public void installAfterASplashIsCreditedToTheSplash() throws Exception {
        // The only part this test needs is the track action, which comes from the application's
        // OnTrackAction; the other members return empty or null values.
        Config.getInstance().setConfig(IAppConfig.CONFIG_KEY, new IAppConfig() {
            public Class<? extends AdsManager> getAdsManagerClass() {
                return AdsManager.class;
            }

            @SuppressWarnings("unchecked")
            public Class<? extends Ad>[] getAdsClasses() {
                return new Class[0];
            }

            public ICohortManager getCohortManager() {
                return null;
            }

            public Class<? extends com.belberio.sdk.libappli.push.data.Push>[] getPushClasses() {
                return null;
            }

            @Override
            public OnTrackAction getOnTrackAction(Context context) {
                return new com.belberio.equalizerplus.stats.parse.OnTrackAction(context);
            }
        });
        StatsManager.getInstance().init(RuntimeEnvironment.getApplication(), new StatsParseFactory());
        TrackerActionManager tracker = TrackerActionManager.getInstance();
        // Expiry one day ahead: now plus 86,400,000 ms.
        long tomorrow = System.currentTimeMillis() + 86400000L;
        tracker.addAction(new TrackerActionInstallationSplash("appInstall", tomorrow, "com.example.dj", "splash7", null));
        // Expiry 1 ms in the past, so this splash has already lapsed when its app installs.
        tracker.addAction(new TrackerActionInstallationSplash("appInstall", System.currentTimeMillis() - 1, "com.example.old", "splash1", null));

        tracker.onAppInstalled(RuntimeEnvironment.getApplication(), "com.example.old"); // expired: natural, no event
        tracker.onAppInstalled(RuntimeEnvironment.getApplication(), "com.example.dj");
        tracker.onAppInstalled(RuntimeEnvironment.getApplication(), "com.example.dj"); // already credited

        assertEquals(1, ParseTestSupport.awaitEvents(1));
        // The single event names the credited splash, splash7, and not the expired splash1.
        assertEquals("installAfterSplash", ParseTestSupport.events.get(0)[0]);
        assertEquals("splash7", ((Map<?, ?>) ParseTestSupport.events.get(0)[1]).get("SplashId"));
        // Released here because tearDown releases only StatsManager.
        tracker.release();
    }

    @Test
    public void channelsAreSavedOnTheInstallation() {
        ParseChannels first = new ParseChannels();
        first.addChannel("has-v-free");
        first.addChannel("is-at-level-1");
        // Removing a channel that was never added leaves the set as it was.
        first.removeChannel("has-v-pro");
        ParseInstallationManager.getInstance().save(first);

        ParseChannels next = new ParseChannels();
        next.removeChannel("is-at-level-1");
        next.addChannel("is-at-level-2");
        // Re-adding has-v-free, which is already saved, adds no duplicate. The result keeps
        // has-v-free first, drops level-1 and appends level-2.
        next.addChannel("has-v-free");
        ParseInstallationManager.getInstance().save(next);

        assertEquals(Arrays.asList("has-v-free", "is-at-level-2"),
                ParseInstallation.getCurrentInstallation().getList("channels"));
    }
}

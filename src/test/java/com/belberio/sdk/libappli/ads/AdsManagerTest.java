/*
 * Puts a test IAppConfig into Config so that AdsManager.getInstance builds AppAdsManager and ads
 * are built with the config's ad classes, then checks which ads the manager hands out. initAd
 * builds each ad from a raw map through AdsFactory and registers the manager as its state listener
 * before init. OfferAd counts as already done when its map's "done" entry is true, and the cohort
 * manager only counts initializeCohortAds calls. The singleton is released before and after every
 * test, so each test gets a manager built from the config it sets.
 */
package com.belberio.sdk.libappli.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belberio.sdk.libappli.ads.data.Ad;
import com.belberio.sdk.libappli.config.IAppConfig;
import com.belberio.sdk.utils.config.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Ads built from the server's maps are given out by priority once ready; an ad already done is
 * not, and the cohort ads are asked for instead.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class AdsManagerTest {

    /**
     * An empty subclass; the instanceof check shows that getInstance creates the class the config
     * names.
     */
    public static class AppAdsManager extends AdsManager {
        public AppAdsManager() {
        }
    }

    public static class OfferAd extends Ad {
        public OfferAd(Map<String, Object> raw) {
            super(raw);
        }

        @Override
        public void onAction(Context context, String pushId) {
        }

        @Override
        protected boolean alreadyDone(Context context) {
            // The "done" entry of the raw map alone decides this, so a test sets it directly.
            return Boolean.TRUE.equals(rawParams.get("done"));
        }
    }

    /**
     * Static because the static anonymous cohort manager increments it; the done-ad test resets it
     * to 0 before counting.
     */
    private static int cohortAdsRequests = 0;

    @SuppressWarnings("unchecked")
    private static final IAppConfig APP_CONFIG = new IAppConfig() {
        @Override
        public Class<? extends AdsManager> getAdsManagerClass() {
            return AppAdsManager.class;
        }

        @Override
        public Class<? extends Ad>[] getAdsClasses() {
            return new Class[]{OfferAd.class};
        }

        @Override
        public ICohortManager getCohortManager() {
            return new ICohortManager() {
                @Override
                public void initializeCohortAds() {
                    cohortAdsRequests++;
                }
            };
        }

        @Override
        public Class<? extends com.belberio.sdk.libappli.push.data.Push>[] getPushClasses() {
            return null;
        }

        @Override
        public com.belberio.sdk.libappli.actiontracker.OnTrackAction getOnTrackAction(android.content.Context context) {
            return null;
        }
    };

    private static Ad initAd(AdsManager manager, String id, int priority, boolean done) {
        Map<String, Object> raw = new HashMap<String, Object>();
        raw.put("type", 1);
        raw.put("id", id);
        raw.put("priority", priority);
        raw.put("done", done);
        Ad ad = AdsFactory.createAd(raw);
        // The listener is set before init, so the manager is told of the state the ad reaches
        // during init.
        ad.setAdStateListener(manager);
        ad.init(RuntimeEnvironment.getApplication());
        return ad;
    }

    @org.junit.Before
    public void setUp() {
        // The app, started by an earlier test of this JVM, leaves its own AdsManager.
        AdsManager.getInstance().release();
    }

    @After
    public void tearDown() {
        AdsManager.getInstance().release();
    }

    @Test
    public void readyAdsComeOutByPriority() {
        Config.getInstance().setConfig("libappli.IConfig", APP_CONFIG);
        AdsManager manager = AdsManager.getInstance();
        assertTrue(manager instanceof AppAdsManager);

        initAd(manager, "low", 1, false);
        initAd(manager, "high", 10, false);
        initAd(manager, "middle", 5, false);

        // Ads come out highest priority first (10, 5, 1), each call removes the ad it returns, and
        // a fourth call gets null.
        assertEquals("high", manager.getAd().getId());
        assertEquals("middle", manager.getAd().getId());
        assertEquals("low", manager.getAd().getId());
        assertNull(manager.getAd());
    }

    @Test
    public void adAlreadyDoneIsNotGivenAndCohortAdsAreAsked() {
        Config.getInstance().setConfig("libappli.IConfig", APP_CONFIG);
        AdsManager manager = AdsManager.getInstance();
        cohortAdsRequests = 0;

        initAd(manager, "done", 10, true);

        // An ad reporting itself done is never handed out. Instead the manager asks the cohort
        // manager for ads once.
        assertNull(manager.getAd());
        assertEquals(1, cohortAdsRequests);
    }
}

/*
 * Stores a cohort test under the "TestABManager" preference key before SerializationManager.init,
 * then checks that TestABManager restores it: the cohort file and the reward values written into
 * ApplicationConfig's static fields. The rewards are static and both managers are singletons, so
 * the original rewards are captured when the test instance is built; after each test they are
 * written back and both managers released.
 */
package com.belberio.equalizerplus.testAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.serialization.SerializationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The stored cohort test picks the cohort file and the rewards; an unknown file index falls back
 * to the first file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TestABManagerTest {

    /**
     * Captured when the test instance is built, before the test changes these static rewards.
     */
    private final int rewardVideo = ApplicationConfig.REWARD_WATCH_VIDEO;
    private final int rewardVideoDouble = ApplicationConfig.REWARD_WATCH_VIDEO_DOUBLE;
    private final int rewardDownload = ApplicationConfig.REWARD_DOWNLOAD_CUSTOM_APP;

    @After
    public void tearDown() {
        TestABManager.getInstance().release();
        SerializationManager.getInstance().release();
        // Writes the captured values back so the cohort's rewards do not carry into other tests.
        ApplicationConfig.REWARD_WATCH_VIDEO = rewardVideo;
        ApplicationConfig.REWARD_WATCH_VIDEO_DOUBLE = rewardVideoDouble;
        ApplicationConfig.REWARD_DOWNLOAD_CUSTOM_APP = rewardDownload;
    }

    @Test
    public void theStoredCohortTestSetsTheRewardsAndTheCohortFile() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes the stored test synchronously with commit, before init reads it: cohort id 5, 150
        // points per video and 400 per download.
        context.getSharedPreferences(ApplicationConfig.packageName, Context.MODE_PRIVATE).edit()
                .putString("TestABManager", "{\"Cohorte\":{\"cohorteId\":5,\"cohorteNbPointsVideo\":150,"
                        + "\"cohorteNbPointsDownloadEdjing\":400}}").commit();
        // init runs after the write so the stored JSON is what gets loaded.
        SerializationManager.getInstance().init(context);

        TestABCohorte cohorte = (TestABCohorte) TestABManager.getInstance().getTestAB(TestAB.TEST_AB_COHORTE);

        // A stored cohort id of 5 gives xmlCohortes[0], the first cohort file.
        assertEquals(ApplicationConfig.xmlCohortes[0], cohorte.getCohorteId());
        assertEquals(150, ApplicationConfig.REWARD_WATCH_VIDEO);
        // The double video reward is twice the stored video reward: 150 → 300.
        assertEquals(300, ApplicationConfig.REWARD_WATCH_VIDEO_DOUBLE);
        assertEquals(400, ApplicationConfig.REWARD_DOWNLOAD_CUSTOM_APP);
        assertNull("a stored test is not new: no view event", cohorte.getViewEvent());
    }
}

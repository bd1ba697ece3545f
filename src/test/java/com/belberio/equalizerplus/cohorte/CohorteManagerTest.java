/*
 * Exercises CohorteManager, which keeps the user's category and a count for each splash, and picks
 * the action whose splash and notification come next. One test runs through the app: it earns
 * points with a rewarded action, then checks that the next session's splash comes from the
 * earn-point category. That splash's "get it" result must send the main screen back to the
 * rewarded action. The other tests start the manager directly through init(), optionally seeding
 * its stored JSON, and check that the category only moves up and how the counts change. tearDown
 * releases both singletons, so each test reads storage afresh.
 */
package com.belberio.equalizerplus.cohorte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.cohorte.data.CohorteSplashInfo;
import com.belberio.equalizerplus.cohorte.localnotification.LocalNotificationManager;
import com.belberio.equalizerplus.cohorte.splash.SplashActivity;
import com.belberio.equalizerplus.cohorte.splash.SplashActivityTest;
import com.belberio.equalizerplus.cohorte.splash.SplashId;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedAction;
import com.belberio.equalizerplus.store.ui.RewardedActionActivity;
import com.parse.ParseOffline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The cohort file of the A/B test sorts the user in categories; the user's actions move them up
 * and the counts choose the action whose splash is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CohorteManagerTest {

    private AppStart app;

    @Before
    public void setUp() {
        // Parse requests fail at once, so the app's start does not wait on the network.
        ParseOffline.failFast();
    }

    @After
    public void tearDown() {
        if (app != null) app.stop();
        CohorteManager.getInstance().release();
        SerializationManager.getInstance().release();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void earningPointsMovesTheUserToTheEarnPointCategoryAndItsSplashes() {
        app = new AppStart();
        app.start();
        RewardedActionActivity store = Robolectric.buildActivity(RewardedActionActivity.class).setup().get();
        AbsListView list = (AbsListView) store.findViewById(R.id.rewardedActionList);
        // The loop finds the position of the rewarded action whose id matches the follow action;
        // clicking that row earns points.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RewardedAction) list.getAdapter().getItem(i)).getId().equals(ApplicationConfig.idRewardedActionFollowTwitter)) {
                position = i;
            }
        }
        list.performItemClick(null, position, position);
        // Stopping and then starting a new AppStart gives a second session, which is when a splash
        // is shown.
        app.stop();

        app = new AppStart();
        ShadowActivity.IntentForResult splash = SplashActivityTest.nextSplash(app.start());
        assertNotNull(splash);
        assertEquals("categorieEarnPoint", splash.intent.getStringExtra(SplashId.SPLASH_CATEGORY_ID));
        // The earn-point category may pick either of two splash ids, so the test accepts both.
        assertTrue(Arrays.asList(ApplicationConfig.idSplashRewardedActionsWatchVideoDouble, ApplicationConfig.idSplashRewardedActionsTapjoy)
                .contains(splash.intent.getStringExtra(SplashId.SPLASH_ID)));

        // its "get it" opens the store on the rewarded action
        SplashActivity offer = Robolectric.buildActivity(SplashActivity.class, splash.intent).setup().get();
        assertTrue(((TextView) offer.findViewById(R.id.splashPriceTextView)).getText().toString().startsWith("+ "));
        offer.findViewById(R.id.getItLayout).performClick();
        MainActivity main = app.main.get();
        // Clearing the started queue leaves only what the main screen starts in answer to the
        // splash's result.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Result code 1 is what "get it" returns. The main screen then opens
        // RewardedActionActivity on the splash's related id.
        shadowOf(main).receiveResult(splash.intent, 1, shadowOf(offer).getResultIntent());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardedActionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(splash.intent.getStringExtra(SplashId.SPLASH_RELATED_ID), opened.getStringExtra("rewardedActionId"));
    }

    /** Starts the manager as MainService does, on the stored state given. */
    private static CohorteManager init(String storedJson) {
        // Passing null leaves the stored state alone, so a second init(null) reads whatever the
        // previous manager saved.
        if (storedJson != null) {
            context().getSharedPreferences(ApplicationConfig.packageName, Context.MODE_PRIVATE).edit()
                    .putString("CohorteManager", storedJson).commit();
        }
        // The serialization and local-notification managers are initialised before CohorteManager,
        // in the order MainService uses.
        SerializationManager.getInstance().init(context());
        LocalNotificationManager.getInstance().init(context());
        CohorteManager manager = CohorteManager.getInstance();
        manager.init(context(), null);
        return manager;
    }

    @Test
    public void categoriesOnlyGoUp() {
        CohorteManager manager = init(null);
        assertEquals("categorieNoPurchase", manager.getCurrentSplashInfo().getCategoryId());
        // A purchase followed by earning points: the later event does not lower the category from
        // full pack.
        manager.notifyPurchaseFullPack();
        manager.notifyEarnPoint();
        assertEquals("categoriePurchaseFullPack", manager.getCurrentSplashInfo().getCategoryId());

        manager.release();
        // Releasing the manager and calling init(null) again reloads it from preferences, which
        // shows the category was stored.
        assertEquals("the category is kept", "categoriePurchaseFullPack", init(null).getCurrentSplashInfo().getCategoryId());
    }

    @Test
    public void anActionShownItsCountOfTimesMoreThanADayAgoGivesWayToTheNext() {
        // The seed gives the full-pack splash a count of 3 and a timestamp of 1 ms after the
        // epoch, far more than a day ago. The manager therefore moves on to the rewarded action
        // and its notification.
        CohorteManager manager = init("{\"idCurrentCategorie\":\"categorieNoPurchase\",\"counts\":"
                + "{\"countSplashFullPackWitoutPromo1\":{\"count\":3,\"timestamp\":1}}}");
        CohorteSplashInfo info = manager.getCurrentSplashInfo();
        assertEquals("actionNoPurchaseRewarded", info.getActionId());
        assertEquals("localNotificationCohorte2", info.getNotificationId());

        // a refused splash leaves the count; taken, it counts one showing less
        manager.increment("actionNoPurchaseRewarded");
        manager.notifyAction(false, "actionNoPurchaseRewarded");
        assertEquals(1, manager.getCurrentSplashInfo().getCountValue());
        manager.notifyAction(true, "actionNoPurchaseRewarded");
        assertEquals(0, manager.getCurrentSplashInfo().getCountValue());
    }
}

/*
 * Brings the app to a second session with Parse failing fast, so no ad arrives and the main screen
 * starts the cohort SplashActivity for a result. nextSplash polls the main screen's queue of
 * intents started for a result, and the other cohort tests use it too. Each flow builds the splash
 * from the captured intent, clicks a button, and hands the splash's result back to the main screen
 * with receiveResult to see what it opens. The last test builds the splash with no intent at all.
 */
package com.belberio.equalizerplus.cohorte.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.store.StoreActivity;
import com.parse.ParseOffline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * From the second session, when the ad server has no ad, the main screen shows the cohort's
 * splash; "get it" opens the store on its product, cancel closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private AppStart app;

    @Before
    public void setUp() {
        // The ad server can't be had: its request fails at once instead of after Parse's retries.
        ParseOffline.failFast();
    }

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /**
     * Waits for the main screen to start the splash (the ad server's answer comes first).
     */
    public static ShadowActivity.IntentForResult nextSplash(MainActivity main) {
        // Up to 200 rounds with a 50 ms sleep each, about ten seconds in all. Each round idles the
        // main looper and then empties the queue of intents started for a result.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            while (started != null) {
                // what the first session started without a component (the browser) is passed over
                if (started.intent.getComponent() != null
                        && started.intent.getComponent().getClassName().equals(SplashActivity.class.getName())) {
                    return started;
                }
                started = shadowOf(main).getNextStartedActivityForResult();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * The first session only starts and stops; the splash comes in the second session, and that
     * session's MainActivity is the one searched.
     */
    private ShadowActivity.IntentForResult splashOfSecondSession() {
        app = new AppStart();
        app.start();
        app.stop();
        app = new AppStart();
        return nextSplash(app.start());
    }

    /**
     * Builds the splash on the captured intent, clicks the given button and requires the activity
     * to be finishing.
     */
    private static Activity answer(ShadowActivity.IntentForResult splash, int button) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, splash.intent).setup();
        SplashActivity activity = controller.get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void getItOpensTheStoreOnTheSplashProduct() {
        ShadowActivity.IntentForResult splash = splashOfSecondSession();
        assertNotNull("the second session shows a cohort splash", splash);
        // The main screen starts the splash for a result under this request code.
        assertEquals(4919, splash.requestCode);
        assertEquals(ApplicationConfig.idSplashFullPackWithoutPromo, splash.intent.getStringExtra(SplashId.SPLASH_ID));
        assertEquals("categorieNoPurchase", splash.intent.getStringExtra(SplashId.SPLASH_CATEGORY_ID));

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, splash.intent).setup();
        SplashActivity activity = controller.get();
        assertEquals(activity.getString(R.string.product_pack),
                ((TextView) activity.findViewById(R.id.splashTitleTextView)).getText().toString());
        activity.findViewById(R.id.getItLayout).performClick();
        assertTrue(activity.isFinishing());
        // Result code 1 is what "get it" returns; the main screen reads it below.
        assertEquals(1, shadowOf(activity).getResultCode());

        MainActivity main = app.main.get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The splash's result is handed to the main screen by hand, matched to the splash's
        // intent; the main screen then opens the store.
        shadowOf(main).receiveResult(splash.intent, 1, shadowOf(activity).getResultIntent());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(ApplicationConfig.idProductPack, store.getStringExtra("productId"));
        // The store opens on the pack product, with "splash" as the source.
        assertEquals("splash", store.getStringExtra("source"));
    }

    @Test
    public void cancelClosesTheSplashAndOpensNothing() {
        ShadowActivity.IntentForResult splash = splashOfSecondSession();
        assertNotNull(splash);

        Activity activity = answer(splash, R.id.splashCancelButton);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        MainActivity main = app.main.get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(main).receiveResult(splash.intent, Activity.RESULT_CANCELED, shadowOf(activity).getResultIntent());
        // A cancelled result makes the main screen start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withoutItsSplashItClosesCancelled() {
        // Only create() runs, on an intent with no splash extras, and the activity finishes itself
        // with RESULT_CANCELED.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

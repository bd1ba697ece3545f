/*
 * Tests for push notifications, from the tap to what the app does with the push. tap simulates
 * Parse's open action: it checks that PushReceiver routes to PushActivity, creates PushActivity
 * with the push extras, and returns the launch intent it starts. Taps leave the parsed push in the
 * PushManager singleton, or leave it empty. run takes that push, clears it and calls onAction on
 * the main screen, then returns the intent this started. tearDown stops the app and releases the
 * stats and tracker singletons.
 */
package com.belberio.equalizerplus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.LoadingActivity;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.giftcard.GiftCardFragment;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.settings.newversion.SettingsActivity;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.ui.RewardedActionActivity;
import com.belberio.sdk.libappli.push.PushManager;
import com.belberio.sdk.libappli.push.data.Push;

import com.belberio.sdk.libappli.actiontracker.TrackerActionManager;
import com.belberio.sdk.libappli.stats.StatsManager;

import com.parse.ParsePushBroadcastReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A tapped push notification opens PushActivity, which starts the app with its open origin; the main screen
 * then runs the push: each type does what it says.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A new AppStart per test, since JUnit creates a fresh instance for each.
     */
    private final AppStart app = new AppStart();

    @After
    public void tearDown() {
        app.stop();
        // The app leaves these started; the next test starts its own.
        StatsManager.getInstance().release();
        TrackerActionManager.getInstance().release();
    }

    /** The user taps the notification of a push carrying this data. */
    private static Intent tap(String data) {
        Application context = RuntimeEnvironment.getApplication();
        Intent open = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN)
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data);
        // Parse's receiver opens the activity that getActivity names, with the push's extras
        // (through a TaskStackBuilder, whose start Robolectric does not record).
        assertEquals(PushActivity.class, new PushReceiver().getActivity(context, open));
        // Rebuilt by hand with the same extras, so PushActivity reads the push data exactly as
        // Parse's receiver hands it over.
        Intent intent = new Intent(context, PushActivity.class).putExtras(open.getExtras());
        ActivityController<PushActivity> push = Robolectric.buildActivity(PushActivity.class, intent).create();
        // PushActivity finishes during create, after starting the app.
        assertTrue(push.get().isFinishing());
        // That started intent is the app launch, checked in the first test against
        // LoadingActivity.
        return shadowOf(push.get()).getNextStartedActivity();
    }

    /** The main screen runs the waiting push, as PopupManager does. */
    private static Intent run(MainActivity main) {
        // run assumes a push is waiting; with none, push is null and onAction throws
        // NullPointerException.
        Push push = PushManager.getInstance().getPush();
        PushManager.getInstance().setPush(null);
        push.onAction(main);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tappedMessageStartsTheAppWhichShowsIt() {
        Intent launch = tap("{\"type\":1,\"push_id\":\"push1\",\"title\":\"News\",\"alert\":\"New presets\"}");
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("openNotificationDist", launch.getStringExtra("openOrigin"));
        // Masking the flags checks that FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags are
        // present.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A normal start: the message comes from the push the tap left in PushManager.
        app.start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New presets", shadowOf(dialog).getMessage().toString());
        // Showing the push consumes it.
        assertNull(PushManager.getInstance().getPush());
    }

    @Test
    public void eachPushTypeDoesWhatItSays() {
        MainActivity main = app.start();
        // Empties the queue so each run below returns only the push's own intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }

        // Type 2 with a url opens it through ACTION_VIEW.
        tap("{\"type\":2,\"push_id\":\"p2\",\"url\":\"http://example.com/news\"}");
        Intent url = run(main);
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://example.com/news", url.getDataString());

        // Type 3 with a product id opens StoreActivity with the product, push id and source "ad".
        // doAction defaults to true here, so a missing extra fails the assert.
        tap("{\"type\":3,\"push_id\":\"p3\",\"store_item_id\":\"" + ApplicationConfig.idProductFade + "\"}");
        Intent store = run(main);
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(ApplicationConfig.idProductFade, store.getStringExtra("productId"));
        assertEquals("p3", store.getStringExtra("pushId"));
        assertEquals("ad", store.getStringExtra("source"));
        assertFalse(store.getBooleanExtra("doAction", true));

        // The id openStoreInApps goes to RewardedActionActivity instead of the store.
        tap("{\"type\":3,\"push_id\":\"p4\",\"store_item_id\":\"openStoreInApps\"}");
        Intent rewarded = run(main);
        assertEquals(RewardedActionActivity.class.getName(), rewarded.getComponent().getClassName());
        assertEquals("openStoreInApps", rewarded.getStringExtra("rewardedActionId"));

        // Type 4 with service id gift-card opens the settings screen on GiftCardFragment.
        tap("{\"type\":4,\"push_id\":\"p5\",\"service_id\":\"gift-card\"}");
        Intent giftCard = run(main);
        assertEquals(SettingsActivity.class.getName(), giftCard.getComponent().getClassName());
        assertEquals(GiftCardFragment.class.getName(), giftCard.getStringExtra(SettingsActivity.FRAGMENT_TO_OPEN));

        // Type 5 opens the store page of the given package.
        tap("{\"type\":5,\"push_id\":\"p6\",\"package\":\"com.example.other\"}");
        Intent install = run(main);
        assertEquals("market://details?id=com.example.other", install.getDataString());
        // Runs the main-looper tasks still pending before tearDown stops the app.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expiredOrUnknownPushIsNotKept() {
        // Emptied first, so a push left by an earlier tap cannot pass for one kept here.
        PushManager.getInstance().setPush(null);
        // Three pushes in turn, none of them stored: one with an expiry field, one with type 9,
        // and a type 2 without its url.
        tap("{\"type\":1,\"push_id\":\"old\",\"alert\":\"Late\",\"expiry\":1000}");
        assertNull(PushManager.getInstance().getPush());
        tap("{\"type\":9,\"push_id\":\"p9\"}");
        assertNull(PushManager.getInstance().getPush());
        tap("{\"type\":2,\"push_id\":\"p10\"}");
        assertNull(PushManager.getInstance().getPush());
    }
}

/*
 * Walks through the rewarded actions screen, reached through main screen, store and back press,
 * and checks how points are earned and what they unlock. Rows of rewardedActionList are clicked by
 * position through click, which builds the row view and idles the main looper so posted work runs.
 * The first test clicks the actions one by one and follows RewardedActionManager's point total and
 * the gauge together. The second adds points with rewardPoints so that a single follow click lands
 * exactly on the second level and then the final one. The ActivityController is kept so the
 * teardown can pause, stop and destroy the screen, and so a test can pause and resume it.
 */
package com.belberio.equalizerplus.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.store.rewardedaction.googlePlus.GooglePlusShareActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.googlePlus.GooglePlusConnectAndShareActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The rewarded actions, reached by cancelling the store: each action does its own job, points
 * raise the gauge and the levels unlock the products.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedActionActivityTest {

    /**
     * The text color a gauge step label must have once its level is reached: fully opaque,
     * compared as an ARGB int.
     */
    private static final int LIT = Color.argb(255, 24, 213, 215);

    private final AppStart app = new AppStart();
    private ActivityController<RewardedActionActivity> rewards;

    @After
    public void stop() {
        // rewards is still null if a test fails before the screen opens, so its teardown is
        // skipped then.
        if (rewards != null) rewards.pause().stop().destroy();
        app.stop();
    }

    /** From the main screen: a locked feature opens the store, whose cancel opens the rewarded actions. */
    private RewardedActionActivity openFromStore() {
        MainActivity main = app.start();
        // While locked, the preset saver button starts the store, and the store's back press
        // starts the rewarded actions screen.
        main.findViewById(R.id.buttonEqualizerSavePreset).performClick();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        store.onBackPressed();
        rewards = Robolectric.buildActivity(RewardedActionActivity.class,
                shadowOf(store).getNextStartedActivity()).setup();
        return rewards.get();
    }

    private static void click(RewardedActionActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.rewardedActionList);
        // performItemClick needs a row view, so the adapter builds a fresh one for the position
        // (no convertView); the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actionsDoTheirJobAndEarnedPointsRaiseTheGaugeAndUnlockTheFirstLevel() throws Exception {
        RewardedActionActivity activity = openFromStore();
        RewardedActionManager manager = RewardedActionManager.getInstance();
        ListView list = (ListView) activity.findViewById(R.id.rewardedActionList);
        ProgressBar gauge = (ProgressBar) activity.findViewById(R.id.freeEffectsGaugeNew);
        // The list has seven actions, and the row at position 6 shows a price containing 100.
        assertEquals(7, list.getAdapter().getCount());
        TextView price = (TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.rewardedActionPrice);
        assertTrue(price.getText().toString().contains("100"));
        assertEquals(0, gauge.getProgress());

        // Offer wall and video: their services grant nothing
        click(activity, 0);
        click(activity, 1);
        // Clicking the video row shows a toast saying no video is available; no points are granted
        // for the first two rows.
        assertEquals(activity.getString(R.string.sdk_store_video_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(0, manager.getPoints());

        // Google+ share: the sign-in is refused, the user leaves, nothing is granted
        click(activity, 3);
        Intent shareIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GooglePlusShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        GooglePlusShareActivity share = Robolectric.buildActivity(GooglePlusShareActivity.class, shareIntent).setup().get();
        // The share screen starts the sign-in activity for a result. The test builds that activity
        // itself and hands its result back to the share screen with receiveResult.
        Intent connectIntent = shadowOf(share).getNextStartedActivityForResult().intent;
        GooglePlusConnectAndShareActivity connect = Robolectric.buildActivity(
                GooglePlusConnectAndShareActivity.class, connectIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The back press leaves the sign-in screen with RESULT_CANCELED; once the share screen
        // receives it, the share screen finishes without granting points.
        connect.onBackPressed();
        shadowOf(share).receiveResult(connectIntent, shadowOf(connect).getResultCode(), null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(connect).getResultCode());
        assertTrue(share.isFinishing());
        assertEquals(0, manager.getPoints());

        // Follow pages: each opens its page and grants its points once
        click(activity, 4);
        click(activity, 5);
        click(activity, 6);
        // The intent checked here is one of the started intents and must be an ACTION_VIEW page.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The three follow rows together take the total from 0 to 300, and the gauge progress
        // tracks the point total.
        assertEquals(300, manager.getPoints());
        assertEquals(300, gauge.getProgress());
        // A second click on the same follow row adds nothing, so each follow pays only once.
        click(activity, 6);
        assertEquals(300, manager.getPoints());

        // App download: the store page opens; the points come once the app is installed
        click(activity, 2);
        // The download row opens the store page at appEdjingUrl and grants nothing yet.
        assertEquals(ApplicationConfig.appEdjingUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(300, manager.getPoints());
        PackageInfo installed = new PackageInfo();
        installed.packageName = ApplicationConfig.appEdjingPackage;
        // The package is installed in the shadow package manager, then a pause and resume lets the
        // screen check again and grant the download reward: 300 → 500 in this test.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        rewards.pause().resume();

        assertEquals(500, manager.getPoints());
        assertEquals(500, gauge.getProgress());
        // 500 points reach the first level: its step label is lit and the preset saver unlocks,
        // while fade stays locked for a later level.
        assertEquals(LIT, ((TextView) activity.findViewById(R.id.freeEffectsGaugeStep1)).getCurrentTextColor());
        assertTrue(ProductManager.getInstance().isProductUnlocked(ApplicationConfig.idProductPresetSaver));
        assertFalse(ProductManager.getInstance().isProductUnlocked(ApplicationConfig.idProductFade));
    }

    @Test
    public void secondLevelUnlocksFadeAndBassBoostAndTheFinalLevelThePack() {
        RewardedActionActivity activity = openFromStore();
        RewardedActionManager manager = RewardedActionManager.getInstance();
        ProductManager products = ProductManager.getInstance();

        // Sets points to REWARD_STEP2 minus the Twitter follow reward, so the follow click on row
        // 6 brings the total to exactly REWARD_STEP2.
        manager.rewardPoints(ApplicationConfig.REWARD_STEP2 - ApplicationConfig.REWARD_FOLLOW_TWITTER);
        click(activity, 6);
        assertTrue(products.isProductUnlocked(ApplicationConfig.idProductFade));
        assertTrue(products.isProductUnlocked(ApplicationConfig.idProductBassBooster));
        assertFalse(products.isProductUnlocked(ApplicationConfig.idProductFullPack));
        assertEquals(LIT, ((TextView) activity.findViewById(R.id.freeEffectsGaugeStep2)).getCurrentTextColor());

        // Tops up to REWARD_STEP_FINAL minus the Facebook follow reward, so clicking row 5 lands
        // exactly on the final level.
        manager.rewardPoints(ApplicationConfig.REWARD_STEP_FINAL - ApplicationConfig.REWARD_STEP2
                - ApplicationConfig.REWARD_FOLLOW_FACEBOOK);
        click(activity, 5);
        // The final level unlocks the full pack, and with it the visualizer and the preset saver.
        assertTrue(products.isProductUnlocked(ApplicationConfig.idProductFullPack));
        assertTrue(products.isProductUnlocked(ApplicationConfig.idProductVisualizer));
        assertTrue(products.isProductUnlocked(ApplicationConfig.idProductPresetSaver));
        assertEquals(ApplicationConfig.REWARD_STEP_FINAL,
                ((ProgressBar) activity.findViewById(R.id.freeEffectsGaugeNew)).getProgress());
    }
}

/*
 * Opens LaunchFacebookActivity with Google+ deep links and with a Facebook request link, then
 * checks which screen it starts next and what that screen does. Each test starts the app
 * explicitly through AppStart. tearDown stops it and releases the StatsManager and
 * TrackerActionManager singletons, so that no state carries into the next test. The cases covered
 * are: a gift credited once, a repeated gift, an ask link, a gift opened while the app is stopped,
 * and a refused Facebook sign-in.
 */
package com.belberio.equalizerplusforandroidpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.FacebookAlreadyEarnedActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.GooglePlusAlreadyEarnedActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.GooglePlusAskedActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.GooglePlusEarnedActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.facebook.FacebookConnectAndShareActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.googlePlus.GooglePlusAskOrGiveActivity;
import com.belberio.equalizerplus.store.ui.RewardedActionActivity;
import com.google.android.gms.plus.PlusShare;

import com.belberio.sdk.libappli.actiontracker.TrackerActionManager;
import com.belberio.sdk.libappli.stats.StatsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Gift links open LaunchFacebookActivity, which routes them to the earned, asked and already
 * earned screens; a friend's gift counts once.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFacebookActivityTest {

    /**
     * A fresh AppStart for each test instance; tests call start and stop on it themselves.
     */
    private final AppStart app = new AppStart();

    @After
    public void tearDown() {
        app.stop();
        // The app leaves these started; the next test starts its own.
        StatsManager.getInstance().release();
        TrackerActionManager.getInstance().release();
    }

    /** The user opens a Google+ post with this deep link; returns the screen it leads to. */
    private static Intent openGooglePlusLink(String deepLink) {
        // The deep link travels as the PlusShare deep-link extra, in the form kind/sender/id.
        Intent link = new Intent(Intent.ACTION_VIEW).putExtra(PlusShare.EXTRA_DEEP_LINK_ID, deepLink);
        LaunchFacebookActivity launch = Robolectric.buildActivity(LaunchFacebookActivity.class, link).setup().get();
        // The launcher only routes: it finishes itself after starting the next screen, which
        // getNextStartedActivity returns.
        assertTrue(launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    @Test
    public void giftLinkEarnsPointsOnceAndAskLinkAsksToGive() {
        app.start();
        // The balance before the gift, so that the later check measures only what this link adds.
        int points = RewardedActionManager.getInstance().getPoints();

        Intent earned = openGooglePlusLink("gift/Ann_Lee/ann_1");
        assertEquals(GooglePlusEarnedActivity.class.getName(), earned.getComponent().getClassName());
        // The sender segment is shown with its underscores turned into spaces.
        assertEquals("Ann Lee", earned.getStringExtra("sender"));
        Activity screen = Robolectric.buildActivity(GooglePlusEarnedActivity.class, earned).setup().get();
        assertEquals(screen.getString(R.string.facebook_gift_you_just_earned),
                ((TextView) screen.findViewById(R.id.facebook_give_ask_title)).getText().toString());
        // After the link and the earned screen, the balance has risen by exactly one Google+ gift
        // reward.
        assertEquals(points + ApplicationConfig.REWARD_GIFT_GOOGLEPLUS, RewardedActionManager.getInstance().getPoints());

        // Thanking the friend opens the Google+ give screen
        screen.findViewById(R.id.rewardedActionButtonOK).performClick();
        Intent give = shadowOf(screen).getNextStartedActivity();
        assertEquals(GooglePlusAskOrGiveActivity.class.getName(), give.getComponent().getClassName());

        // The same sender and gift id a second time lead to the already-earned screen, so the gift
        // is not counted again.
        Intent again = openGooglePlusLink("gift/Ann_Lee/ann_1");
        assertEquals(GooglePlusAlreadyEarnedActivity.class.getName(), again.getComponent().getClassName());

        // An ask link goes to the asked screen and carries the sender as given.
        Intent asked = openGooglePlusLink("ask/Bob/bob_2");
        assertEquals(GooglePlusAskedActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("Bob", asked.getStringExtra("sender"));
    }

    @Test
    public void giftOpenedBeforeTheAppKeepsItsPointsAndLaterOpensTheAppOnTheRewards() {
        // the app has run before and saved its state; it isn't running when the link is opened
        app.start();
        // Stopping after a start leaves saved state behind while the app is not running.
        app.stop();
        Intent earned = openGooglePlusLink("gift/Ann_Lee/ann_1");
        Activity screen = Robolectric.buildActivity(GooglePlusEarnedActivity.class, earned).setup().get();
        // The Later button leads to this package's MainActivity rather than straight to the
        // rewards.
        screen.findViewById(R.id.rewardedActionButtonLater).performClick();
        Intent later = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());

        // Starts the app from the Later intent. The balance then equals one reward, so the gift
        // credited while the app was stopped survived the start.
        com.belberio.equalizerplus.main.ui.MainActivity main = app.start(later);
        assertEquals(ApplicationConfig.REWARD_GIFT_GOOGLEPLUS, RewardedActionManager.getInstance().getPoints());
        // the rewarded actions open, after any other screen of the start (tutorial, splash)
        Intent next = shadowOf(main).getNextStartedActivity();
        // Skips any screens the start opens first. The loop ends on the rewarded actions screen,
        // or with null if that screen never opened.
        while (next != null && !RewardedActionActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    @Test
    public void facebookRequestWhoseSignInIsRefusedShowsAlreadyEarned() {
        // The link carries two comma-separated request ids.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-share.example/social?request_ids=11,12"));
        LaunchFacebookActivity launch = Robolectric.buildActivity(LaunchFacebookActivity.class, link).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(FacebookConnectAndShareActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Of the request ids, only the last one, 12, is passed to the sign-in screen.
        assertEquals("12", signIn.intent.getStringExtra(LaunchFacebookActivity.REQUEST_ID_KEY));

        Activity facebook = Robolectric.buildActivity(FacebookConnectAndShareActivity.class, signIn.intent).setup().get();
        assertTrue(facebook.isFinishing());
        // The sign-in screen finishes at once with RESULT_CANCELED, as when the user refuses.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(facebook).getResultCode());

        // Hands the cancel back to the launcher as the result of its sign-in request.
        shadowOf(launch).receiveResult(signIn.intent, Activity.RESULT_CANCELED, shadowOf(facebook).getResultIntent());
        Intent shown = shadowOf(launch).getNextStartedActivity();
        assertEquals(FacebookAlreadyEarnedActivity.class.getName(), shown.getComponent().getClassName());
        // Without a sign-in no friend's name is known, so the screen falls back to a generic
        // sender.
        assertEquals("Your friend", shown.getStringExtra("sender"));
    }
}

/*
 * Drives the rating popup, its display strategies, and where a rating leads, on a Robolectric
 * activity. The first test moves a stored timestamp around a 60 s threshold, rates 5 stars, and
 * checks that the rating is stored and broadcast and blocks further popups. The second forces the
 * hourly strategy's stored time two hours back. The third checks the intent for the store page,
 * and that the support mail shows a request dialog before it starts the support form with its
 * extras.
 */
package app.rating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.RatingBar;

import com.belberio.android.sdk.support.SupportActivity;
import com.belberio.android.sdk.support.SupportMailer;
import com.belberio.equalizerplus.strategy.HourlyIntrusiveEventStrategy;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The rating popup after its elapsed time, and where its answer leads: the store page for high
 * stars, the support mail (its request dialog, then the support form) for low ones.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly set-up
     * activity.
     */
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);

    @Test
    public void popupShowsOnlyAfterItsElapsedTimeAndOkSavesAndBroadcastsTheStars() {
        // Threshold of 60000 ms, 60 s, measured from the time stored under the preference key
        // "last".
        ElapsedTimeRatingStrategy strategy = new ElapsedTimeRatingStrategy(activity, "last", 60000);
        // With no time stored under "last" yet, the popup is not shown.
        assertFalse(Ratings.builder(activity).show(activity.getSupportFragmentManager(), strategy));
        long now = System.currentTimeMillis();
        // 30 s ago is under the 60 s threshold, so it is still refused.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("last", now - 30000).commit();
        assertFalse(Ratings.builder(activity).show(activity.getSupportFragmentManager(), strategy));
        // 61 s ago passes the 60 s threshold, so the next show succeeds.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("last", now - 61000).commit();

        // Starts at -1, so the later assertion proves the receiver really got the 5.
        final float[] received = {-1};
        RatingReceiver.register(activity, new RatingReceiver() {
            @Override
            public void onRatingReceived(float rate) {
                received[0] = rate;
            }
        });
        assertTrue(Ratings.builder(activity).show(activity.getSupportFragmentManager(), strategy));
        // Idles so the dialog that show posted is actually displayed before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) popup.findViewById(R.id.rating_bar)).setRating(5);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5f, Ratings.getRating(activity), 0f);
        assertEquals(5f, received[0], 0f);
        // Rated once: the popup doesn't come back.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("last", 0).commit();
        // With "last" at 0 the elapsed time is far past 60 s, so the refusal can only come from
        // the stored rating.
        assertFalse(strategy.shouldShowRating());
    }

    @Test
    public void theHourlyStrategyShowsAtMostOnceAnHour() {
        RatingStrategy strategy = HourlyIntrusiveEventStrategy.create(activity);
        assertFalse("the first call starts the hour", strategy.shouldShowRating());
        // Sets the strategy's stored time two hours back, past the one-hour window.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("IntrusiveEventStrategy.Keys.KEY_1", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)).commit();
        assertTrue(strategy.shouldShowRating());
        assertFalse("shown: the next hour starts", strategy.shouldShowRating());
    }

    @Test
    public void highStarsOpenTheStorePageLowOnesTheSupportMailWithItsRequest() {
        MarketLauncher.openStorePage(activity);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        SupportMailer.builder("help@app.example").withActivity(activity).show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog request = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is started yet: the mailer first shows its request dialog and waits for
        // confirmation.
        assertNull(shadowOf(activity).getNextStartedActivity());
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming starts the support activity, with the address, the category array and the
        // device details as extras.
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("help@app.example", form.getStringExtra("SupportActivity.Extras.EXTRA_EMAIL"));
        assertArrayEquals(activity.getResources().getStringArray(R.array.sdk_support_categories),
                form.getStringArrayExtra("SupportActivity.Extras.EXTRA_CATEGORIES"));
        assertTrue(form.getStringExtra("SupportActivity.Extras.EXTRA_BODY_EXTRA_INFORMATION")
                .contains("package name: " + activity.getPackageName()));
    }
}

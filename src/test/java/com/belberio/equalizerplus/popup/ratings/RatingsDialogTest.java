/*
 * Robolectric tests run AppStart sessions one after another and check when a RatingsDialog appears
 * and what each answer starts. startSession stops any running session and clears the recorded
 * dialogs and started activities. It then starts a fresh AppStart and returns the latest dialog
 * only if it is a RatingsDialog. storePreviousSessions writes the session count straight into
 * shared preferences, so a test can skip ahead to a later session. tearDown stops whatever session
 * a test leaves running.
 */
package com.belberio.equalizerplus.popup.ratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.support.ui.SupportActivity;
import com.parse.ParseOffline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rating dialog of the third session: four or five stars open the store page, fewer the
 * support mail screen; the answer is kept, a cancel is not.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingsDialogTest {

    private AppStart app;

    @Before
    public void setUp() {
        // Runs before each test, ahead of any AppStart that test builds.
        ParseOffline.failFast();
    }

    @After
    public void tearDown() {
        endSession();
    }

    private void endSession() {
        // app is null before the first session and after this call, so calling endSession twice is
        // harmless.
        if (app != null) app.stop();
        app = null;
    }

    /**
     * The one Robolectric application whose preferences and started-activity records every helper
     * here uses.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's stored state after previous sessions: their count, the tutorial seen. */
    private static void storePreviousSessions(int nbSession) {
        // Each value is a JSON string under its manager's key in the package-named file, and
        // commit writes it synchronously so the next AppStart reads it. With nbSession 2 the next
        // start is the third, which the tests expect to ask for a rating.
        context().getSharedPreferences(ApplicationConfig.packageName, Context.MODE_PRIVATE).edit()
                .putString("SessionInformation", "{\"nbSession\":" + nbSession + "}")
                .putString("TutorialManager", "{\"needToDisplayTutorialGeneral\":false}")
                .commit();
    }

    /** Starts a session and returns its rating dialog, or null. */
    private RatingsDialog startSession() {
        // Ending first keeps two AppStart instances from running at once.
        endSession();
        // Without this reset, getLatestDialog could return an earlier session's dialog, and null
        // could not mean that this session showed none.
        ShadowDialog.reset();
        // After clearing, getNextStartedActivity returns only what this session and its dialog
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        app = new AppStart();
        app.start();
        // Yields null both when no dialog was shown and when the latest dialog is of another type.
        return ShadowDialog.getLatestDialog() instanceof RatingsDialog ? (RatingsDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void fiveStarsOpenTheStorePageAndTheAnswerIsKept() {
        // Starting from empty preferences, the first two sessions return no rating dialog and the
        // third does.
        startSession();
        startSession();
        RatingsDialog dialog = startSession();
        assertNotNull("the third session asks for a rating", dialog);

        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);

        // Five stars close the dialog at once, without a further tap.
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + ApplicationConfig.packageName, store.getDataString());

        // sessions 4 and 5 go by: the sixth would ask again, but the answer is kept
        endSession();
        storePreviousSessions(5);
        assertEquals(null, startSession());
    }

    @Test
    public void fewStarsOpenTheSupportMailScreen() {
        storePreviousSessions(2);
        RatingsDialog dialog = startSession();
        assertNotNull(dialog);

        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
        // A low rating keeps the dialog open and swaps the ratings panel for the improvements
        // panel.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.relativeLayoutImprovements).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.relativeLayoutRatings).getVisibility());

        dialog.findViewById(R.id.buttonImprovements).performClick();
        assertFalse(dialog.isShowing());
        Intent support = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        // The -1 defaults make a missing extra fail these asserts instead of passing silently.
        assertEquals(0, support.getIntExtra("address", -1));
        assertEquals(1, support.getIntExtra("object", -1));

        endSession();
        storePreviousSessions(5);
        assertEquals("a low rating is kept too", null, startSession());
    }

    @Test
    public void aCancelledDialogAsksAgainThreeSessionsLater() {
        storePreviousSessions(2);
        RatingsDialog dialog = startSession();
        assertNotNull(dialog);
        // A cancel gives no rating, so nothing is stored as an answer.
        dialog.cancel();
        assertFalse(dialog.isShowing());

        // startSession ends the previous session itself, so this is the fourth session.
        assertEquals("no rating on the fourth session", null, startSession());
        endSession();
        storePreviousSessions(5);
        // The sixth session is three after the third, so a cancelled dialog comes back.
        assertNotNull("the sixth session asks again", startSession());
    }

    @Test
    public void noRatingWhenALocalNotificationOpenedTheApp() {
        storePreviousSessions(2);
        // Built to look like the launch intent of a local notification: the notification class
        // name plus the initiator and notification-id extras.
        Intent fromNotification = new Intent().setClassName(ApplicationConfig.packageNameNotification,
                ApplicationConfig.packageNameNotification + ApplicationConfig.classNameNotification)
                .putExtra("openAppInitiator", "localNotificationReactivation")
                .putExtra("LocalNotificationToolsNotificationIdKey", "localNotificationReactivation1");
        app = new AppStart();
        app.start(fromNotification);
        // No ShadowDialog.reset ran in this test, so a null latest dialog means no dialog of any
        // kind was shown.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}

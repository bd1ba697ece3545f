/*
 * Robolectric tests for the popups shown as the main screen starts, over several sessions within
 * one test. startSession stops the previous AppStart, resets the dialog shadow and starts a new
 * AppStart, so each session sees only its own dialogs. started drains the activities launched
 * since its last call, and find picks one by class, or the page-viewing intent when given null.
 * The first test follows three sessions, going from tutorial to no popup to rating; the second
 * queues a push through PushActivity before the first session and checks that it runs once, ahead
 * of the tutorial.
 */
package com.belberio.equalizerplus.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.popup.ratings.RatingsDialog;
import com.belberio.equalizerplus.push.PushActivity;
import com.belberio.equalizerplus.tutorial.TutorialActivity;
import com.belberio.sdk.libappli.push.PushManager;
import com.parse.ParseOffline;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's start runs the popup chain in the code's order.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

    private AppStart app;

    @Before
    public void setUp() {
        ParseOffline.failFast();
    }

    @After
    public void tearDown() {
        // app stays null if a test started no session.
        if (app != null) app.stop();
    }

    private MainActivity startSession() {
        if (app != null) app.stop();
        // Resetting the dialog shadow keeps getLatestDialog from returning a dialog left over from
        // an earlier session.
        ShadowDialog.reset();
        app = new AppStart();
        return app.start();
    }

    /** The activities started since the last call. */
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<Intent>();
        Intent intent;
        // Each getNextStartedActivity call removes the intent it returns, so the loop empties the
        // queue and the next call sees only later launches.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    /** The intent of the given activity class (a page viewed for null) among these, or null. */
    private static Intent find(List<Intent> intents, Class<?> cls) {
        for (Intent intent : intents) {
            // A null class matches an ACTION_VIEW intent; otherwise an intent without a component
            // is skipped rather than dereferenced.
            if (cls == null ? Intent.ACTION_VIEW.equals(intent.getAction())
                    : intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void firstSessionShowsTheTutorialAndTheThirdTheRating() {
        startSession();
        Intent tutorial = find(started(), TutorialActivity.class);
        assertNotNull("the first session shows the general tutorial", tutorial);
        assertEquals("tutorialGeneral", tutorial.getStringExtra("tutorialId"));
        // The tutorial is an activity rather than a dialog, so no dialog is up in the first
        // session.
        assertNull(ShadowDialog.getLatestDialog());

        startSession();
        assertNull("the second session has no popup", find(started(), TutorialActivity.class));
        assertNull(ShadowDialog.getLatestDialog());

        startSession();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On the third start the rating prompt is a RatingsDialog, and it must be showing, not
        // merely created.
        assertTrue("the third session asks for a rating", dialog instanceof RatingsDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aPendingPushComesBeforeTheTutorial() {
        // The extra carries the push's data as JSON: an id, a type and the url that the session
        // later opens.
        Intent tap = new Intent().putExtra("com.parse.Data",
                "{\"push_id\":\"push1\",\"type\":2,\"url\":\"http://news.example/equalizer\"}");
        // Building PushActivity with this extra before any session leaves the push pending for the
        // first start.
        Robolectric.buildActivity(PushActivity.class, tap).setup();

        startSession();
        List<Intent> started = started();
        Intent opened = find(started, null);
        assertNotNull("the push's page is opened", opened);
        assertEquals("http://news.example/equalizer", opened.getDataString());
        // The push is cleared once it has run, and the first session shows no tutorial alongside
        // it.
        assertNull("the push is run once", PushManager.getInstance().getPush());
        assertNull(find(started, TutorialActivity.class));

        startSession();
        // The tutorial skipped for the push appears at the second session instead.
        assertNotNull("the tutorial comes at the next session", find(started(), TutorialActivity.class));
    }
}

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
import com.belberio.equalizerplus.tutorial.TutorialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's start runs the popup chain in the code's order.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

    private AppStart app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    private MainActivity startSession() {
        if (app != null) app.stop();
        ShadowDialog.reset();
        app = new AppStart();
        return app.start();
    }

    private static Intent startedActivity(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void firstSessionShowsTheTutorialAndTheThirdTheRating() {
        startSession();
        Intent tutorial = startedActivity(TutorialActivity.class);
        assertNotNull("the first session shows the general tutorial", tutorial);
        assertEquals("tutorialGeneral", tutorial.getStringExtra("tutorialId"));
        assertNull(ShadowDialog.getLatestDialog());

        startSession();
        assertNull("the second session has no popup", startedActivity(TutorialActivity.class));
        assertNull(ShadowDialog.getLatestDialog());

        startSession();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the third session asks for a rating", dialog instanceof RatingsDialog);
        assertTrue(dialog.isShowing());
    }
}

/*
 * Checks under Robolectric that the dialog scheduler holds a registered dialog until it is given
 * an activity. It then shows dialogs one at a time in registration order, and starts the next only
 * once the shown one is dismissed. The shared instance from getInstance is released after each
 * test.
 */
package com.belberio.equalizerplus.utils.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.belberio.equalizerplus.popup.ratings.RatingDialogParams;
import com.belberio.equalizerplus.popup.ratings.RatingsDialog;
import com.belberio.equalizerplus.popup.update.UpdateNotifierDialog;
import com.belberio.equalizerplus.popup.update.UpdateNotifierDialogParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scheduler shows the dialogs one at a time, in the order they come, once it has a screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogSchedulerManagerTest {

    @After
    public void tearDown() {
        // The scheduler is a shared instance, not one built per test, so each test ends by
        // releasing it before the next test registers.
        DialogSchedulerManager.getInstance().release();
    }

    @Test
    public void dialogsWaitForAScreenThenComeOneAtATime() {
        DialogSchedulerManager scheduler = DialogSchedulerManager.getInstance();
        scheduler.register(new UpdateNotifierDialogParams("1.0.0", "1.1.0"));
        // Registration before updateContext only queues the update dialog.
        assertEquals("no screen, no dialog", 0, ShadowDialog.getShownDialogs().size());

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        scheduler.updateContext(screen);
        // Setting the activity shows the queued update dialog. The rating dialog registered
        // afterwards waits behind it, so exactly one dialog has been shown.
        scheduler.register(new RatingDialogParams(5, 4));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof UpdateNotifierDialog);

        // a button closes the dialog (it dismisses, then the dialog dismisses itself)
        ((UpdateNotifierDialog) first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the click. Only then has the rating
        // dialog become the second one shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingsDialog);
        // A third registration while the rating dialog is still open only queues, so the shown
        // count stays at two.
        scheduler.register(new UpdateNotifierDialogParams("1.0.0", "1.2.0"));
        assertEquals("the next waits for the rating to close", 2, ShadowDialog.getShownDialogs().size());
    }
}

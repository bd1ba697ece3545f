/*
 * Checks the tutorial screens and the factory that builds their slides. The first start of the app
 * launches the general tutorial. startedTutorial finds the TutorialActivity intent among the main
 * activity's started intents, and the test builds that activity with Robolectric. swipeTo moves
 * the ViewPager, idles the looper and reads the page's view from CustomPagerAdapter without
 * building a new item. The general tutorial has six pages, the last with the exit button that
 * finishes the activity; the points tutorial has five. The factory also gives the six general
 * slides for the dual screen id and for null.
 */
package com.belberio.equalizerplus.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomPagerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tutorials: the general one that the first start shows, the points one that the store's
 * help opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private AppStart app = new AppStart();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void generalTutorialOfTheFirstStartShowsItsSlidesInOrderAndClosesAtTheEnd() {
        MainActivity main = app.start();
        Intent intent = startedTutorial(main);
        assertEquals(TutorialFactory.TUTORIAL_ID_GENERAL,
                intent.getStringExtra(TutorialFactory.TUTORIAL_EXTRAS_KEY_TUTORIAL_ID));
        // Once the general tutorial has been started, the manager no longer reports that it needs
        // to be shown.
        assertFalse(TutorialManager.getInstance().needToDisplayTutorialGeneral());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();

        int[] steps = {R.string.tutorial_step_1, R.string.tutorial_step_2, R.string.tutorial_step_3,
                R.string.tutorial_step_4, R.string.tutorial_step_5};
        // A 0 marks a page whose body text and indicator are not checked; here that is only the
        // first page.
        int[] texts = {0, R.string.tutorial_text_2, R.string.tutorial_text_3, R.string.tutorial_text_4,
                R.string.tutorial_text_5};
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPagerSlides);
        assertEquals(6, pager.getAdapter().getCount());
        for (int i = 0; i < steps.length; i++) {
            View page = swipeTo(pager, i);
            assertEquals(tutorial.getString(steps[i]), text(page, R.id.textViewStep));
            if (texts[i] != 0) {
                assertEquals(tutorial.getString(texts[i]), text(page, R.id.textViewText));
                // Page i shows "i/4", so pages 1 to 4 read 1/4 to 4/4.
                assertEquals(i + "/4", text(page, R.id.textViewStepIndicator));
            }
        }
        // Page 5 is the last of six, and its exit button carries tutorial_text_6.
        Button exit = (Button) swipeTo(pager, 5).findViewById(R.id.buttonExit);
        assertEquals(tutorial.getString(R.string.tutorial_text_6), exit.getText().toString());
        // The tutorial stays open until exit is clicked, and the click finishes it.
        assertFalse(tutorial.isFinishing());
        exit.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void pointsTutorialOpensWithItsOwnSlides() {
        MainActivity main = app.start();
        // Consumes the general tutorial's intent first, so the next TutorialActivity intent found
        // is the points one.
        startedTutorial(main);
        // as the help button of the store's free actions does
        TutorialManager.getInstance().displayTutorial(main, TutorialFactory.TUTORIAL_ID_POINTS);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, startedTutorial(main)).setup().get();

        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPagerSlides);
        // Five pages: the body text on page 1, the indicator "3/3" on page 3 and the exit button
        // on page 4.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(tutorial.getString(R.string.tutorial_points_text_1), text(swipeTo(pager, 1), R.id.textViewText));
        assertEquals("3/3", text(swipeTo(pager, 3), R.id.textViewStepIndicator));
        Button exit = (Button) swipeTo(pager, 4).findViewById(R.id.buttonExit);
        assertEquals(tutorial.getString(R.string.tutorial_points_text_4), exit.getText().toString());
    }

    @Test
    public void unknownTutorialIdShowsTheGeneralTutorial() {
        // Both the dual screen id and null give the general tutorial's six slides, while the
        // points id gives five.
        assertEquals(6, TutorialFactory.createTutorial(TutorialFactory.TUTORIAL_ID_DUALSCREEN).size());
        assertEquals(6, TutorialFactory.createTutorial(null).size());
        assertEquals(5, TutorialFactory.createTutorial(TutorialFactory.TUTORIAL_ID_POINTS).size());
    }

    private static Intent startedTutorial(MainActivity main) {
        Intent intent;
        // Skips intents started for other activities until one targets TutorialActivity, and fails
        // if the queue runs out first.
        do {
            intent = shadowOf(main).getNextStartedActivity();
            assertNotNull("no tutorial started", intent);
        } while (!TutorialActivity.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Swipes the pager to the page and returns the page's view. */
    private static View swipeTo(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms that setCurrentItem actually moved the pager to the requested page.
        assertEquals(position, pager.getCurrentItem());
        // Takes the adapter's existing item for the position without instantiating a new one and
        // returns its view.
        return ((CustomPagerAdapter) pager.getAdapter()).getItemNoInstantiate(position).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}

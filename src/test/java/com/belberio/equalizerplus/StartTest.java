/*
 * Runs the app's real start chain through AppStart (launcher, then MainService, then MainActivity)
 * and checks both ends. The service's last foreground notification is inflated from its
 * RemoteViews to look up the player buttons. The main screen's action bar and pager are checked
 * for their tab count and starting page. tearDown stops whatever start() managed to create, so a
 * test that fails halfway still leaves no activity or service running.
 */
package com.belberio.equalizerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.FrameLayout;

import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.main.ui.MainViewAdapter;
import com.belberio.equalizerplus.service.MainService;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

/**
 * From the launcher, MainService runs in the foreground with its player notification and the main
 * screen shows its four tabs on the equalizer page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own AppStart and
     * fields from an earlier run cannot leak in.
     */
    private final AppStart app = new AppStart();

    @After
    public void tearDown() {
        // stop() checks each controller for null, so it still works when start() threw before
        // creating all of them.
        app.stop();
    }

    @Test
    public void launcherStartsTheServiceAndTheMainScreen() {
        MainActivity main = app.start();

        assertTrue(MainService.isRunning());
        ShadowService service = shadowOf(app.service.get());
        assertTrue(service.isLastForegroundNotificationAttached());
        Notification notification = service.getLastForegroundNotification();
        assertNotNull(notification);
        // apply() inflates the RemoteViews into real views under a throwaway parent; only then can
        // the button ids be looked up.
        View bar = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(main));
        for (int id : new int[]{R.id.buttonRestart, R.id.buttonPrevious, R.id.buttonPlay, R.id.buttonPause,
                R.id.buttonNext, R.id.buttonExit}) {
            assertNotNull(bar.findViewById(id));
        }

        ActionBar actionBar = main.getSupportActionBar();
        assertEquals(4, actionBar.getTabCount());
        assertEquals(main.getString(R.string.equalizer), actionBar.getSelectedTab().getText().toString());
        ViewPager pager = (ViewPager) main.findViewById(R.id.activityMainPager);
        // The selected tab and the pager's page are separate state; this checks they agree on the
        // equalizer page.
        assertEquals(MainViewAdapter.FRAGMENT_EQUALIZER, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.actvityMainPlayerLayout).getVisibility());
    }
}

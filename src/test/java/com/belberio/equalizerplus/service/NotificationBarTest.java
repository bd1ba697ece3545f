/*
 * Tests for MainService's player notification. Before each test, the test music library is
 * installed and the app is started up to its main screen. notificationView fetches the posted
 * notification and inflates its content view on every call, so each read shows the latest update.
 * press clicks a button there, then idles so the broadcast reaches the player.
 */
package com.belberio.equalizerplus.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.LoadingActivity;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.LibraryUser;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;


import static com.belberio.equalizerplus.library.LibraryUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player notification of MainService: what it shows and its buttons, which reach the player
 * through NotificationBarIntentReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBarTest {

    /**
     * A new AppStart per test, stopped in stop.
     */
    private final AppStart app = new AppStart();
    private MainActivity main;

    @Before
    public void start() {
        TestMusicLibrary.install();
        main = TestMusicLibrary.start(app);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void showsTheTrackAndItsButtonsActOnThePlayer() {
        LibraryUser.play(main, "Alpha Song");
        // The title line has the form "artist - title".
        assertEquals("Artist One - Alpha Song", text(notificationView(), R.id.textViewTitle));

        press(R.id.buttonPause);
        assertFalse(PlayerManager.getInstance().isPlaying());
        // After pausing, the play button is the one shown.
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.buttonPlay).getVisibility());
        press(R.id.buttonPlay);
        assertTrue(PlayerManager.getInstance().isPlaying());

        press(R.id.buttonNext);
        assertEquals("Artist One - Bravo Song", text(notificationView(), R.id.textViewTitle));
        press(R.id.buttonPrevious);
        // Previous returns to Alpha Song, read from the player itself.
        assertEquals("Alpha Song", PlayerManager.getInstance().getPlayer().getMusic().getTitle());

        press(R.id.buttonExit);
        assertFalse(MainService.isRunning());
        // Exit stops the service and removes the player instance.
        assertFalse(PlayerManager.hasInstance());
    }

    @Test
    public void restartReopensTheApp() {
        ShadowApplication application = shadowOf((Application) RuntimeEnvironment.getApplication());
        while (application.getNextStartedActivity() != null) {
            // screens the start opened (tutorial), not ours
        }
        notificationView().findViewById(R.id.buttonRestart).performClick();
        Intent restart = application.getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());

        // setup takes LoadingActivity through create, start and resume, as a real launch would.
        Robolectric.buildActivity(LoadingActivity.class, restart).setup();
        Intent reopened = null;
        // The reopening is asynchronous, so the queue is idled and polled up to 300 times with 20
        // ms sleeps, about 6 seconds.
        for (int i = 0; i < 300 && reopened == null; i++) {
            idle();
            reopened = application.getNextStartedActivity();
            if (reopened == null) {
                sleep(20);
            }
        }
        assertNotNull("the app did not reopen", reopened);
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        // the main screen opens again (and ends the initialization, as each start does)
        Robolectric.buildActivity(MainActivity.class, reopened).setup().pause().stop().destroy();
    }

    /** The notification's layout as the status bar shows it. */
    private static View notificationView() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read again on each call, so the views reflect the notification as last posted under this
        // id.
        Notification notification = shadowOf(manager).getNotification(1254);
        return notification.contentView.apply(context, null);
    }

    private static void press(int button) {
        notificationView().findViewById(button).performClick();
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the polling loop needs no throws clause.
            throw new RuntimeException(e);
        }
    }
}

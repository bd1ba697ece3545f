/*
 * Tests for the update prompt. The first test stores a newer version under UpdateNotifierManager's
 * preferences key and starts the app twice. The first start shows the tutorial and no dialog. The
 * second shows an UpdateNotifierDialog whose positive button opens the store page. The second test
 * checks UpdateNotifierManager.isUpToDate directly against a temporarily changed
 * ApplicationConfig.appVersion.
 */
package com.belberio.equalizerplus.popup.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.parse.ParseOffline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * When a newer version is known (kept by UpdateNotifierManager), the start after the tutorial
 * shows the current and the newer version and opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotifierDialogTest {

    private AppStart app;

    @Before
    public void setUp() {
        ParseOffline.failFast();
    }

    @After
    public void tearDown() {
        // JUnit builds a new instance for each test, so app needs no reset and stays null in the
        // test that never starts one.
        if (app != null) app.stop();
    }

    @Test
    public void aNewerVersionIsShownAndOpensTheStorePage() {
        // Committed before the first start so AppStart already reads the newer version.
        RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationConfig.packageName, Context.MODE_PRIVATE)
                .edit().putString("UpdateNotifierManager", "{\"newestAppVersion\":\"1.2.0\"}").commit();

        app = new AppStart();
        app.start();
        assertNull("the tutorial comes first", ShadowDialog.getLatestDialog());
        // The first session must stop before the second start, or two sessions would run together.
        app.stop();

        app = new AppStart();
        app.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof UpdateNotifierDialog);
        assertTrue(dialog.isShowing());
        // The message has the form "update now : <current> -> <newest>".
        assertEquals("update now : " + ApplicationConfig.appVersion + " -> 1.2.0",
                shadowOf(dialog).getMessage().toString());

        // Cleared so the next started activity is the one the button opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, dismissal and the store start, before
        // the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + ApplicationConfig.packageName, store.getDataString());
    }

    @Test
    @Config(application = android.app.Application.class)
    public void versionsAreComparedNumberByNumber() {
        String appVersion = ApplicationConfig.appVersion;
        UpdateNotifierManager manager = UpdateNotifierManager.getInstance();
        try {
            // appVersion is a mutable static, restored in finally so later tests see the real
            // value.
            ApplicationConfig.appVersion = "1.9.0";
            // Numbers are compared part by part: 10 > 9 makes "1.10.0" newer than "1.9.0", though
            // it sorts lower as a string.
            manager.setNewestAppVersion("1.10.0");
            assertFalse(manager.isUpToDate());
            manager.setNewestAppVersion("1.9.0");
            assertTrue(manager.isUpToDate());
            manager.setNewestAppVersion("1.9.0.1");
            assertFalse(manager.isUpToDate());
            manager.setNewestAppVersion("1.8.12");
            assertTrue(manager.isUpToDate());
        } finally {
            ApplicationConfig.appVersion = appVersion;
            // Released so the singleton's last newest version does not carry over into other
            // tests.
            manager.release();
        }
    }
}

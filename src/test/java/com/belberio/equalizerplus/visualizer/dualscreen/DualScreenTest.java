/*
 * Runs the whole app through AppStart with a display manager that reports Wi-Fi display on, and
 * checks dual screen from the Visualizer page. The helpers buy the product around a pause and
 * resume of the main screen, add a virtual presentation display, and find the
 * DualScreenPresentation being shown. The three tests cover a bought feature with a second
 * display, a bought feature without one, and a locked feature. Each test ends with the shared
 * stop, which also forgets the native renderer's recorded calls.
 */
package com.belberio.equalizerplus.visualizer.dualscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Looper;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.main.ui.MainViewAdapter;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.visualizer.VisualizerTestSupport;
import com.belberio.equalizerplus.visualizer.opengl.OGLDrawingSurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dual screen from the Visualizer page, on a device with Wi-Fi display: the visualizer on a second
 * (presentation) display, the button that opens the Wi-Fi display settings or the store.
 * (Without Wi-Fi display: VisualizerPageTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VisualizerTestSupport.WifiDisplayDevice.class)
public class DualScreenTest {

    /**
     * JUnit makes a new test instance per test, so each test starts its own AppStart.
     */
    private final AppStart app = new AppStart();

    @After
    public void tearDown() {
        VisualizerTestSupport.stop(app);
    }

    /** The user buys dual screen in the store, which the main screen opens over itself. */
    private MainActivity startWithDualScreenBought() {
        MainActivity main = app.start();
        // The unlock happens while the main screen is paused, so the resume that follows sees the
        // bought product.
        app.main.pause();
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductDualscreen, "unlocked");
        app.main.resume();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_VISUALIZER);
        return main;
    }

    private static VirtualDisplay connectSecondDisplay(Context context) {
        DisplayManager displays = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // A 1280x720 display at 160 dpi with the presentation flag. Idling the main looper then
        // runs what the app posts when the display arrives.
        VirtualDisplay display = displays.createVirtualDisplay("TV", 1280, 720, 160, null,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        shadowOf(Looper.getMainLooper()).idle();
        return display;
    }

    /** The presentation shown on a second display, null when none is. */
    private static DualScreenPresentation shownPresentation() {
        // The shown-dialogs list keeps dialogs once shown, so isShowing narrows it to one that is
        // up now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DualScreenPresentation && dialog.isShowing()) {
                return (DualScreenPresentation) dialog;
            }
        }
        return null;
    }

    @Test
    public void aSecondDisplayShowsTheVisualizer() {
        MainActivity main = startWithDualScreenBought();
        VirtualDisplay tv = connectSecondDisplay(main);

        DualScreenPresentation shown = shownPresentation();
        // The presentation sits on the virtual display, matched by display id.
        assertEquals(tv.getDisplay().getDisplayId(), shown.getDisplay().getDisplayId());
        assertTrue(shown.findViewById(R.id.openglSurface) instanceof OGLDrawingSurface);

        // Leaving the main screen takes the visualizer off the second display.
        app.main.pause();
        assertFalse(shown.isShowing());
    }

    @Test
    public void withoutASecondDisplayTheButtonOpensTheWifiDisplaySettings() {
        MainActivity main = startWithDualScreenBought();
        Intent wifiDisplaySettings = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "WifiDisplaySettings";
        // Registers an activity for the Wi-Fi display settings action, so the app can resolve that
        // intent on this device.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(wifiDisplaySettings, settings);

        main.findViewById(R.id.visualizerDualScreenFakeButton).performClick();
        // nextStarted skips the tutorial that a first session may open in between.
        assertEquals("android.settings.WIFI_DISPLAY_SETTINGS", VisualizerTestSupport.nextStarted(main).getAction());

        // A locked effect asks for the visualizer product first.
        main.findViewById(R.id.visualizerNextEffectButton).performClick();
        // After switching to the next effect, which is locked, the same button asks for the
        // visualizer product instead.
        main.findViewById(R.id.visualizerDualScreenFakeButton).performClick();
        // The store is asked by the product's real id, not the configured one.
        assertEquals(ProductManager.getInstance().getRealId(ApplicationConfig.idProductVisualizer),
                VisualizerTestSupport.nextStarted(main).getStringExtra(StoreActivity.ARG_PRODUCT_ID));
    }

    @Test
    public void lockedDualScreenOpensTheStoreOnItsProduct() {
        // No purchase here, so dual screen stays locked.
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_VISUALIZER);

        main.findViewById(R.id.visualizerDualScreenFakeButton).performClick();
        Intent store = VisualizerTestSupport.nextStarted(main);
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(ProductManager.getInstance().getRealId(ApplicationConfig.idProductDualscreen),
                store.getStringExtra(StoreActivity.ARG_PRODUCT_ID));

        // Locked, a second display gets nothing.
        connectSecondDisplay(main);
        // Even with a display connected, no presentation is shown.
        assertNull(shownPresentation());
    }
}

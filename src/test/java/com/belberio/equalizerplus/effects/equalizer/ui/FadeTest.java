/*
 * Checks the fade toggle on the equalizer page against the player's crossfade flag. When the fade
 * is bought, each click flips the flag and opens no other screen. When it is locked, a click
 * leaves both the toggle and the flag off and starts the store activity, with the equalizer page
 * named as its source. Each test starts its own app, and the @After method stops it even when an
 * assertion fails.
 */
package com.belberio.equalizerplus.effects.equalizer.ui;

import android.content.Intent;
import android.widget.ToggleButton;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.main.ui.MainViewAdapter;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fade toggle of the equalizer page switches the player's crossfade; locked, it opens the
 * store.
 */
@RunWith(RobolectricTestRunner.class)
public class FadeTest {

    private AppStart app = new AppStart();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void boughtToggleSwitchesCrossfade() {
        MainActivity main = app.start();
        // The product is unlocked before the page is shown and the toggle is clicked.
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductFade, "buy");
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_EQUALIZER);
        // Clearing what the start opened lets the final null check show that the toggle itself
        // started nothing.
        shadowOf(main).clearNextStartedActivities();
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.buttonEqualizerFade);

        // Two clicks turn the crossfade on and then off again.
        toggle.performClick();
        assertTrue(PlayerManager.getInstance().isFadeActivated());
        toggle.performClick();
        assertFalse(PlayerManager.getInstance().isFadeActivated());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void lockedToggleOpensStoreAndLeavesFadeOff() {
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_EQUALIZER);
        // Clears earlier starts, so getNextStartedActivity returns the one caused by the click.
        shadowOf(main).clearNextStartedActivities();
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.buttonEqualizerFade);

        toggle.performClick();

        assertFalse(toggle.isChecked());
        assertFalse(PlayerManager.getInstance().isFadeActivated());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("equalizer", store.getStringExtra("source"));
    }
}

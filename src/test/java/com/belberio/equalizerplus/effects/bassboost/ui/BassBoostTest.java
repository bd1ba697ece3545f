/*
 * Exercises the bass boost toggle on the equalizer page of a fully started app, and the strength
 * slider built the way the settings build it. In the bought case a test track plays, so that the
 * app has a session with a BassBoost. The test then checks that the toggle and the slider act on
 * that effect and on the manager's stored state. In the locked case the toggle only leads to the
 * store. Each test starts its own app.
 */
package com.belberio.equalizerplus.effects.bassboost.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.effects.bassboost.BassboostManager;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.main.ui.MainViewAdapter;
import com.belberio.equalizerplus.settings.ui.SliderAlertDialog;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bass boost toggle of the equalizer page and the strength slider the settings show.
 */
@RunWith(RobolectricTestRunner.class)
public class BassBoostTest {

    private AppStart app = new AppStart();

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the started app is always stopped.
        app.stop();
    }

    private static BassboostManager manager() {
        return (BassboostManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_BASSBOOST);
    }

    @Test
    public void boughtToggleSwitchesSessionBassBoostAndSliderSetsStrength() throws Exception {
        TestMusicLibrary.addTrack();
        MainActivity main = app.start();
        // Unlocked before playing, so the toggle acts on the effect rather than opening the store.
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductBassBooster, "buy");
        // Playing is needed so that a session effect exists for playingBassBoost to read.
        EffectsTestSupport.playLibrary(main);
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_EQUALIZER);
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.buttonEqualizerBassboost);
        BassBoost bassBoost = EffectsTestSupport.playingBassBoost();
        // With no stored state, the session's effect is created disabled.
        assertFalse(bassBoost.getEnabled());

        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertTrue(bassBoost.getEnabled());

        // The slider's maximum of 1000 matches the effect's strength scale: progress 400 becomes
        // strength 400 on the effect and level 0.4 in the manager.
        SliderAlertDialog slider = new SliderAlertDialog(main, R.string.settings_bassboost_gain, -1, 1000,
                manager().getLevel(), new BassboostOnSeekBarChangeListener());
        slider.show();
        ((SeekBar) slider.findViewById(R.id.seekBar)).setProgress(400);
        assertEquals(400, bassBoost.getRoundedStrength());
        assertEquals(0.4f, manager().getLevel(), 0.001f);

        // Switching off disables the same session effect and clears the manager's stored active
        // flag.
        toggle.performClick();
        assertFalse(bassBoost.getEnabled());
        assertFalse(manager().getActive());
    }

    @Test
    public void lockedToggleOpensStoreAndStaysOff() {
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_EQUALIZER);
        // Clears the activities started while the app opened, so the next started one is the one
        // the toggle causes.
        shadowOf(main).clearNextStartedActivities();
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.buttonEqualizerBassboost);

        toggle.performClick();

        assertFalse(toggle.isChecked());
        assertFalse(manager().getActive());
        // Besides naming the equalizer page as its source, the store intent must carry doAction
        // set to true.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("equalizer", store.getStringExtra("source"));
        assertTrue(store.getBooleanExtra("doAction", false));
    }
}

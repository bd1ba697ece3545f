/*
 * Checks the save button of the equalizer page in both purchase states. Presets are read from the
 * equalizer's manager, effect index 2, where the ten built-in presets come first and a saved user
 * preset makes eleven. In the bought case, the dialog helper saves a preset. An empty name must
 * add nothing. A named preset must be listed both in the manager and on the presets page, and must
 * still be there after a restart.
 */
package com.belberio.equalizerplus.effects.equalizer.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.effects.equalizer.EqualizerManager;
import com.belberio.equalizerplus.effects.equalizer.Preset;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.main.ui.MainViewAdapter;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The save button of the equalizer page: the store while the preset saver is locked; once
 * bought, a dialog that saves the bands under a name.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetSaveTest {

    private AppStart app = new AppStart();

    @After
    public void tearDown() {
        app.stop();
    }

    private static ArrayList<Preset> presets() {
        // Effect index 2 is read as the equalizer manager; its list starts with the ten built-in
        // presets.
        return ((EqualizerManager) EffectsManager.getInstance().getEffect(2)).getPresets();
    }

    private static boolean listed(String name) {
        for (Preset preset : presets()) {
            // Matches by exact name, and the first hit ends the search.
            if (preset.getName().equals(name)) return true;
        }
        return false;
    }

    /** Clicks save, types the name in the dialog and presses its Save button. */
    private static void save(MainActivity main, String name) {
        main.findViewById(R.id.buttonEqualizerSavePreset).performClick();
        // Takes the latest dialog shown, so this relies on the save button having just opened it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPresetsSave)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted before the caller checks the presets.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedSaverOpensTheStore() {
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_EQUALIZER);
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.buttonEqualizerSavePreset).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), started.getComponent().getClassName());
        // Locked, no dialog is created at all, and the list keeps its ten built-ins.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(10, presets().size());
    }

    @Test
    public void boughtSaverSavesNamedPresetKeptAfterRestart() {
        MainActivity main = app.start();
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductPresetSaver, "buy");
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_EQUALIZER);
        shadowOf(main).clearNextStartedActivities();

        // An empty name is refused, so the count stays at ten.
        save(main, "");
        assertEquals(10, presets().size());

        save(main, "Mine");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(listed("Mine"));
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_PRESET);
        ListView list = (ListView) main.findViewById(R.id.listViewPresets);
        // The adapter's count divided by 100000 must be 11, the ten built-ins plus "Mine".
        assertEquals(11, list.getAdapter().getCount() / 100000);

        app.stop();
        app = new AppStart();
        // A new start reads the stored presets: "Mine" is back, and preset 0, a built-in, is still
        // not editable.
        app.start();
        assertTrue(listed("Mine"));
        assertFalse(((EqualizerManager) EffectsManager.getInstance().getEffect(2)).presetIsEditable(0));
    }
}

package com.belberio.equalizerplus.effects.equalizer;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the presets: what is stored, how a stored selection comes back, which presets can
 * be changed and how the selection follows a deletion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EqualizerManagerTest {

    private static String name(EqualizerManager manager, int index) {
        return manager.getPresets().get(index).getName();
    }

    @Test
    public void storesOnlyUserPresetsAndRestoresSelectionAfterSorting() throws Exception {
        EqualizerManager saved = new EqualizerManager();
        saved.updateLevelBand((short) 1, 0.2f);
        saved.savePreset("Zed");
        saved.savePreset("Alpha");
        JSONObject json = saved.serialize();
        assertEquals(2, json.getJSONArray("presets").length());
        assertEquals(10, json.getInt("presetSelected"));

        EqualizerManager restored = new EqualizerManager();
        restored.unserialize(json);
        // Read against built-ins then "Alpha", "Zed" as stored; sorted, Alpha stays at 10
        assertEquals(12, restored.getPresets().size());
        assertEquals("Alpha", name(restored, restored.getCurrentPreset()));
        assertEquals("Zed", name(restored, 11));
        assertEquals(0.2f, restored.getLevel(1), 0.0001f);
        assertEquals(0.2f, restored.getPresets().get(11).getEqualizers()[1], 0.0001f);

        // A selection past the end falls back to the first preset; a missing key keeps defaults
        json.put("presetSelected", 40);
        EqualizerManager outOfRange = new EqualizerManager();
        outOfRange.unserialize(json);
        assertEquals(0, outOfRange.getCurrentPreset());
        json.remove("bandLevels");
        EqualizerManager partial = new EqualizerManager();
        partial.unserialize(json);
        assertEquals(10, partial.getPresets().size());
        assertEquals(0.5f, partial.getLevel(1), 0.0001f);

        JSONObject bad = new JSONObject().put("name", "x").put("equalizers", new JSONArray().put(0.1));
        assertNull(PresetFactory.createPresetFromJSONObject(bad));
    }

    @Test
    public void onlyUserPresetsChangeAndSelectionFollowsDeletion() {
        EqualizerManager manager = new EqualizerManager();
        assertFalse(manager.presetIsEditable(4));
        assertFalse(manager.renamePreset(4, "Mine"));
        assertFalse(manager.deletePreset(4));
        assertEquals("Flat", name(manager, 4));

        manager.savePreset("B");
        manager.savePreset("C");
        assertTrue(manager.renamePreset(11, "A"));
        // Renamed "C" to "A": sorted first among the user's, and selected
        assertEquals(10, manager.getCurrentPreset());
        assertEquals("A", name(manager, 10));

        manager.loadPreset(11);
        assertTrue(manager.deletePreset(10));
        assertEquals("B", name(manager, manager.getCurrentPreset()));
        assertTrue(manager.deletePreset(10));
        assertEquals(0, manager.getCurrentPreset());
        assertEquals(10, manager.getPresets().size());
    }
}

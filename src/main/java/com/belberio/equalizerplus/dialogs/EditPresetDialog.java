/*
 * Renames an existing equalizer preset identified by its id. createExtra stores only the preset's
 * long id. editPreset resolves that id through the shared EqualizerManager, renames the preset,
 * and announces the edit through PresetEventReceiver.
 */
package com.belberio.equalizerplus.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.receivers.PresetEventReceiver;

/**
 * Edit a preset
 */
public final class EditPresetDialog {

    private static final String PRESET_ID_EXTRA = "PresetEditionFragment.Args.EXTRA_PRESET_ID";

    /**
     * Only the id is kept, so editPreset renames whatever preset the manager returns for that id
     * at call time.
     */
    public static Bundle createExtra(EqualizerPreset preset) {
        Bundle data = new Bundle();
        data.putLong(PRESET_ID_EXTRA, preset.getId());

        return data;
    }

    private static EqualizerPreset getPreset(Context context, Bundle extra) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        if (extra == null) {
            throw new IllegalArgumentException("Extra must not be null.");
        }

        if (!extra.containsKey(PRESET_ID_EXTRA)) {
            throw new IllegalArgumentException("Invalid extra. Please use EditPresetDialog#createExtra(Preset).");
        }

        // getLong is reached only after containsKey succeeds, so the default of 0 is never used in
        // place of a missing key.
        return EqualizerManagerHolder.getInstance(context).getPresetById(extra.getLong(PRESET_ID_EXTRA));
    }

    public static void editPreset(Context context, String newName, Bundle extra) {
        EqualizerPreset preset = getPreset(context, extra);
        EqualizerManagerHolder.getInstance(context).renamePreset(preset, newName);
        PresetEventReceiver.sendPresetEdited(context, preset);
    }
}

/*
 * Turns a preset into a Bundle holding only its id, then later reads that id back to look up the
 * preset, delete it and broadcast the deletion. The Bundle must come from createExtra, since
 * getPreset rejects a null context, a null Bundle or a missing id with IllegalArgumentException.
 */
package com.belberio.equalizerplus.dialog.confirm;

import android.content.Context;
import android.os.Bundle;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.receivers.PresetEventReceiver;

/**
 * Method to delete a preset.
 */
public final class DeletePresetDialog {

    /**
     * Extra in Intent that store the preset id to delete
     */
    private static final String EXTRA_PRESET_ID = "DeletePresetDialog.Args.EXTRA_PRESET_ID";

    /**
     * Only the id is stored, so deletePreset fetches the preset again from EqualizerManagerHolder.
     */
    public static Bundle createExtra(EqualizerPreset preset) {
        Bundle extra = new Bundle();
        extra.putLong(EXTRA_PRESET_ID, preset.getId());

        return extra;
    }

    private static EqualizerPreset getPreset(Context context, Bundle extra) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        if (extra == null) {
            throw new IllegalArgumentException("Extra must not be null.");
        }

        if (!extra.containsKey(EXTRA_PRESET_ID)) {
            throw new IllegalArgumentException("Invalid extra. Please use EditPresetDialog#createExtra(Preset).");
        }

        long presetId = extra.getLong(EXTRA_PRESET_ID);
        return EqualizerManagerHolder.getInstance(context).getPresetById(presetId);
    }

    public static void deletePreset(Context context, Bundle extra) {
        EqualizerPreset preset = getPreset(context, extra);
        EqualizerManagerHolder.getInstance(context).deletePreset(preset);
        // Receivers are told only after the manager has deleted the preset, using the same preset
        // object.
        PresetEventReceiver.sendPresetDeleted(context, preset);
    }
}

/*
 * Turns equalizer band values into a named custom preset. createExtra packs the float array into a
 * Bundle. createPreset reads it back, wraps it with the name in an EqualizerPreset and adds it
 * through the shared EqualizerManager. It then reports the saved preset through
 * PresetEventReceiver.
 */
package com.belberio.equalizerplus.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.receivers.PresetEventReceiver;

/**
 * Create a EqualizerPreset
 */
public final class CreatePresetDialog {

    private static final String PRESET_EXTRA = "PresetCreationFragment.Args.EXTRA_VALUES";

    public static Bundle createExtra(float[] values) {
        Bundle data = new Bundle();
        data.putFloatArray(PRESET_EXTRA, values);

        return data;
    }

    /**
     * The key check rejects any bundle that was not made by createExtra.
     */
    private static float[] getValues(Bundle args) {
        if (args == null) {
            throw new IllegalArgumentException("Extra must not be null.");
        }

        if (!args.containsKey(PRESET_EXTRA)) {
            throw new IllegalArgumentException("Invalid extra. Please use CreatePresetDialog#createExtra(float[]).");
        }
        return args.getFloatArray(PRESET_EXTRA);
    }

    public static void createPreset(Context context, String name, Bundle extra) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        EqualizerManager manager = EqualizerManagerHolder.getInstance(context);
        float[] values = getValues(extra);
        EqualizerPreset preset = new EqualizerPreset(values, name);
        manager.addCustomPreset(preset);

        // Sent only after addCustomPreset returns, so an exception thrown there stops the event
        // from going out.
        PresetEventReceiver.sendSaveCompleted(context, preset);
    }
}

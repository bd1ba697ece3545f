/*
 * Builds the ten built-in presets from parallel name and level tables, and rebuilds user presets
 * from the JSON that Preset.serialize writes. Built-in presets get the built-in flag; rebuilt ones
 * do not.
 */
package com.belberio.equalizerplus.effects.equalizer;

import com.belberio.equalizerplus.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetFactory {
    private static final String TAG = "PresetFactory";

    /**
     * Names and rows of levels pair up by index, so both tables need the same length. Each row
     * holds five fractions, one per band, that computeLevel turns into device levels. Flat is all
     * 0.5, the same as the default band levels.
     */
    private static String[] DEFAULT_PRESETS_NAME = {"Acoustic", "Classical", "Dance", "Electro", "Flat", "Hip-Hop", "Jazz", "Pop", "R&B", "Rock"};
    private static float[][] DEFAULT_PRESETS_EQUALIZERS = {
            {0.70f, 0.61f, 0.56f, 0.64f, 0.59f},
            {0.64f, 0.59f, 0.43f, 0.46f, 0.62f},
            {0.69f, 0.59f, 0.59f, 0.68f, 0.56f},
            {0.64f, 0.51f, 0.48f, 0.54f, 0.66f},
            {0.5f, 0.5f, 0.5f, 0.5f, 0.5f},
            {0.66f, 0.58f, 0.44f, 0.50f, 0.58f},
            {0.64f, 0.56f, 0.43f, 0.51f, 0.62f},
            {0.44f, 0.53f, 0.63f, 0.52f, 0.43f},
            {0.66f, 0.63f, 0.41f, 0.57f, 0.60f},
            {0.68f, 0.57f, 0.44f, 0.54f, 0.65f}};

    public static ArrayList<Preset> createDefaultPresets(){
        int nb = DEFAULT_PRESETS_NAME.length;

        ArrayList<Preset> presetDefault = new ArrayList<>(nb);

        for(int i = 0 ; i < nb ; i++){
            // Built-in presets carry isBuiltInPreset true, which blocks rename, delete and
            // serialize.
            Preset preset = new Preset(DEFAULT_PRESETS_NAME[i], DEFAULT_PRESETS_EQUALIZERS[i], true);
            // The Preset constructor clones the row, so the shared table is not exposed through
            // getEqualizers.
            presetDefault.add(i, preset);
        }

        return presetDefault;
    }

    public static Preset createPresetFromJSONObject(JSONObject json){
        Preset preset = null;

        // With a key missing, null is returned and EqualizerManager skips the entry.
        if(json.has("equalizers") && json.has("name")) {
            try {
                JSONArray jsonEqualizers = json.getJSONArray("equalizers");
                float[] equalizers = new float[EqualizerManager.NB_EQUALIZER_BAND];

                // A saved array with fewer than five entries makes getDouble throw JSONException,
                // which ends in null.
                for(int i = 0 ; i < EqualizerManager.NB_EQUALIZER_BAND ; i++) {
                    equalizers[i] = (float)jsonEqualizers.getDouble(i);
                }

                String name = json.getString("name");

                // Loaded presets get isBuiltInPreset false, like user-saved ones.
                preset = new Preset(name, equalizers);

            } catch (JSONException e) {
                preset = null;
                LogUtils.logError(TAG, e.getLocalizedMessage());
            }
        }

        return preset;
    }
}

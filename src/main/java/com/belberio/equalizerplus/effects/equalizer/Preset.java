/*
 * A named set of five band fractions with a flag for built-in presets. Both constructors clone the
 * array, so later changes to the caller's array do not reach the preset. The flag makes setName
 * refuse and serialize return null, which keeps built-in presets out of saved state.
 */
package com.belberio.equalizerplus.effects.equalizer;

import com.belberio.equalizerplus.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preset {
    private static final String TAG = "Preset";

    private boolean isBuiltInPreset;
    private String name;
    private float[] equalizers;

    public Preset(String name, float[] equalizers){
        this.isBuiltInPreset = false;
        this.name = name;
        this.equalizers = equalizers.clone();
    }

    public Preset(String name, float[] equalizers, boolean isBuiltInPreset){
        this.isBuiltInPreset = isBuiltInPreset;
        this.name = name;
        this.equalizers = equalizers.clone();
    }

    /**
     * Returns the internal array rather than a copy, so writing into it changes the preset.
     */
    public float[] getEqualizers(){
        return equalizers;
    }

    /**
     * Returns whether the name changed; EqualizerManager re-sorts only when it did.
     */
    public boolean setName(String name){
        if(!isBuiltInPreset){
            this.name = name;
            return true;
        }else{
            return false;
        }
    }

    public boolean isBuiltInPreset() {
        return isBuiltInPreset;
    }

    public String getName(){
        return name;
    }

    /**
     * Returns null for presets with isBuiltInPreset true and on JSON failure.
     */
    public JSONObject serialize(){
        JSONObject json = null;

        if(!isBuiltInPreset){
            json = new JSONObject();

            JSONArray jsonBandLevels = new JSONArray();

            try {
                // Writes exactly NB_EQUALIZER_BAND entries, the count createPresetFromJSONObject
                // reads back.
                for(int i = 0 ; i < EqualizerManager.NB_EQUALIZER_BAND ; i++) {
                    jsonBandLevels.put(i, equalizers[i]);
                }

                json.put("equalizers", jsonBandLevels);
                json.put("name", name);
            } catch (JSONException e) {
                json = null;
                LogUtils.logError(TAG, e.getLocalizedMessage());
            }
        }

        return json;
    }
}

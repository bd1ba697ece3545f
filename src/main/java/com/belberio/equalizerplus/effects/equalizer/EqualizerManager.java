/*
 * Uses the same current/next slot scheme as the bass boost, here for the platform Equalizer. Five
 * band levels are stored as fractions from 0 to 1 and mapped onto the band range the device
 * reports. The class also owns the preset list: the built-in presets from PresetFactory plus user
 * presets, kept sorted by ComparatorPreset. presetSelected follows the chosen preset through save,
 * rename, delete and each sort. The constructor sets defaults, then overlays saved state and
 * registers with SerializationManager when one exists.
 */
package com.belberio.equalizerplus.effects.equalizer;

import android.media.audiofx.Equalizer;

import com.belberio.equalizerplus.effects.IEffect;
import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqualizerManager implements IEffect, ISerializable {
    private static final String TAG = "EqualizerManager";

    private static final String SERIALIZATION_ID = "EqualizerManager";

    public static final short NB_EQUALIZER_BAND = 5;

    private static final int PRIORITY = 0;

    private static final int NB_EQUALIZER = 2;

    public static final int EQUALIZER_CURRENT = 0;
    public static final int EQUALIZER_NEXT = 1;

    /**
     * Index 0 is current and index 1 is next; both may hold the same object, so releases check
     * identity first.
     */
    private Equalizer[] equalizers;

    private boolean isActive;

    /**
     * 0.5 is the midpoint of the device range, the same values as the Flat preset.
     */
    private float[] bandLevels;

    private int presetSelected;

    /**
     * Both start at 0 and are set from the device by each createNew that succeeds. updateLevelBand
     * only uses them on live equalizers, which exist only after that.
     */
    private short levelMin;
    private short levelMax;

    private ArrayList<Preset> presets;

    public EqualizerManager() {
        LogUtils.logInfo(TAG, "start");

        equalizers = new Equalizer[NB_EQUALIZER];
        isActive = true;
        bandLevels = new float[NB_EQUALIZER_BAND];
        for(short i = 0; i < NB_EQUALIZER_BAND; i++){
            bandLevels[i] = 0.5f;
        }

        presetSelected = 0;
        // The defaults are built before unserialize, so loaded user presets are added after them.
        presets = PresetFactory.createDefaultPresets();

        if(SerializationManager.hasInstance()) {
            JSONObject json = SerializationManager.getInstance().load(SERIALIZATION_ID);
            unserialize(json);
            SerializationManager.getInstance().register(this);
        }
    }

    @Override
    public void clear() {
        for (int i = 0; i < NB_EQUALIZER; ++i) {
            if (equalizers[i] != null) {
                // Errors from disabling are swallowed so that release still runs.
                try {equalizers[i].setEnabled(false);} catch (Exception e) {}
                equalizers[i].release();
                equalizers[i] = null;
            }
        }
    }

    public float getLevel(int band){
        return bandLevels[band];
    }

    @Override
    public void createNew(int audioSessionId) {
        Equalizer equalizer = null;
        try {
            equalizer = new Equalizer(PRIORITY, audioSessionId);

            equalizer.setEnabled(isActive);

            // The device reports its band level range, minimum first and maximum second; each
            // stored fraction is mapped into it.
            short[] levels = equalizer.getBandLevelRange();
            levelMin = levels[0];
            levelMax = levels[1];

            for(short i = 0; i < NB_EQUALIZER_BAND; i++){
                equalizer.setBandLevel(i, computeLevel(bandLevels[i], levelMin, levelMax));
            }

        } catch (Exception ex) {
            if (equalizer != null) {
                equalizer.release();
            }
            equalizer = null;
        }

        // A pending next equalizer is released unless it is also current. If current is empty, the
        // new equalizer fills both slots.
        if (equalizers[EQUALIZER_NEXT] != null
                && equalizers[EQUALIZER_NEXT] != equalizers[EQUALIZER_CURRENT]) {
            equalizers[EQUALIZER_NEXT].release();
        }
        equalizers[EQUALIZER_NEXT] = equalizer;
        if (equalizers[EQUALIZER_CURRENT] == null) {
            equalizers[EQUALIZER_CURRENT] = equalizers[EQUALIZER_NEXT];
        }
    }

    /**
     * Stores the fraction, then sets it on each live slot, ignoring errors. For example, 0.75 with
     * a range of -1500..1500 gives -1500 + 3000 × 0.75 = 750. An index outside 0..4 throws before
     * anything is stored.
     */
    public void updateLevelBand(short index, float level) {
        bandLevels[index] = level;

        for (int i = 0; i < NB_EQUALIZER; ++i) {
            if (equalizers[i] != null) {
                try { equalizers[i].setBandLevel(index, computeLevel(bandLevels[index], levelMin, levelMax));} catch (Exception e) {}
            }
        }
    }

    public ArrayList<Preset> getPresets(){
        return presets;
    }

    public void savePreset(String name) {
        // The levels are cloned, so later band changes do not alter the preset. It has
        // isBuiltInPreset false, so it can be renamed and deleted.
        Preset preset = new Preset(name, bandLevels);

        presets.add(preset);

        // The list always has at least one element here, since a preset was just added.
        if(presets.size() > 0){
            Collections.sort(presets, new ComparatorPreset());
        }

        // Preset does not override equals, so indexOf matches this exact object, and a new preset
        // that shares a name still becomes the selection.
        presetSelected = presets.indexOf(preset);
        presetSelected = Math.max(0, presetSelected);
    }

    /**
     * True for presets with isBuiltInPreset false, the same ones setName and deletePreset accept.
     */
    public boolean presetIsEditable(int indexPreset){
        // An index outside the list throws IndexOutOfBoundsException.
        Preset preset = presets.get(indexPreset);

        return !preset.isBuiltInPreset();
    }

    public boolean renamePreset(int indexPreset, String name){
        boolean renamed = false;

        Preset preset = presets.get(indexPreset);

        // setName refuses presets with isBuiltInPreset true. A rename re-sorts, and the renamed
        // preset becomes selected at its new index.
        if(preset.setName(name)){
            if(presets.size() > 0){
                Collections.sort(presets, new ComparatorPreset());
            }

            presetSelected = presets.indexOf(preset);
            presetSelected = Math.max(0, presetSelected);

            renamed = true;
        }

        return renamed;
    }

    /**
     * Removes a user preset and keeps presetSelected on the same preset where possible. Deleting
     * the selected one resets the selection to 0; deleting an earlier one shifts it down, so a
     * selection of 12 becomes 11 after deleting index 10. The band levels are not changed.
     */
    public boolean deletePreset(int indexPreset){
        boolean deleted = false;

        Preset preset = presets.get(indexPreset);

        // Only presets with isBuiltInPreset false are removed.
        if(!preset.isBuiltInPreset()){
            presets.remove(indexPreset);

            if(indexPreset == presetSelected){
                presetSelected = 0;
            }else{
                if(indexPreset < presetSelected){
                    presetSelected--;
                }
            }

            deleted = true;
        }

        return deleted;
    }

    /**
     * Sets the selection, then sends each of the five preset levels through updateLevelBand, so
     * live equalizers change at once.
     */
    public void loadPreset(int indexPreset) {
        presetSelected = indexPreset;

        Preset preset = presets.get(indexPreset);

        // This local array shadows the field of the same name. Its values are copied into
        // bandLevels, so later band edits do not alter the preset.
        float[] equalizers = preset.getEqualizers();
        for(short i = 0 ; i < NB_EQUALIZER_BAND ; i++){
            updateLevelBand(i, equalizers[i]);
        }
    }

    public int getCurrentPreset(){
        return presetSelected;
    }

    @Override
    public void moveToNext() {
        // The slot is cleared before release, so current never points at a released equalizer,
        // unless it is shared with next.
        if (equalizers[EQUALIZER_CURRENT] != null && equalizers[EQUALIZER_CURRENT] != equalizers[EQUALIZER_NEXT]) {
            Equalizer equalizerToRelease = equalizers[EQUALIZER_CURRENT];
            equalizers[EQUALIZER_CURRENT] = null;
            equalizerToRelease.release();
        }

        // If createNew was not called since the last move, current becomes null.
        equalizers[EQUALIZER_CURRENT] = equalizers[EQUALIZER_NEXT];
        equalizers[EQUALIZER_NEXT] = null;
    }

    /**
     * Same mapping as the bass boost; for example, 0 with -1500..1500 gives -1500 and 1 gives
     * 1500.
     */
    private static short computeLevel(float index, short level_min, short level_max) {
        return (short)(level_min + (short)((level_max - level_min) * index));
    }

    /* **************************************************************** */
    /* ******************* SERIALIZATION ****************************** */
    /* **************************************************************** */

    @Override
    public String getSerializationId() {
        return SERIALIZATION_ID;
    }

    @Override
    public JSONObject serialize() {
        JSONObject json = null;

        try {
            json = new JSONObject();

            JSONArray jsonBandLevels = new JSONArray();

            // Written by index, one entry for each of the five bands.
            for(int i = 0 ; i < NB_EQUALIZER_BAND ; i++) {
                jsonBandLevels.put(i, bandLevels[i]);
            }

            if(jsonBandLevels != null) {
                json.put("bandLevels", jsonBandLevels);
            }

            JSONArray jsonPresets = new JSONArray();

            // Only presets whose serialize returns non-null are kept, which are those with
            // isBuiltInPreset false. The constructor rebuilds the defaults.
            for(int i = 0, nb = presets.size() ; i < nb ; i++) {
                JSONObject preset = presets.get(i).serialize();
                if(preset != null) {
                    jsonPresets.put(preset);
                }
            }

            if(jsonPresets != null) {
                json.put("presets", jsonPresets);
            }

            // Saved as an index into the sorted list that includes the built-in presets.
            json.put("presetSelected", presetSelected);

        } catch (JSONException e) {
            json = null;
            LogUtils.logError(TAG, "serialize fail : "+e.getLocalizedMessage());
        }

        return json;
    }

    @Override
    public void unserialize(JSONObject json) {
        // Requires all three keys; otherwise the error is logged and the constructor defaults
        // stay.
        if (json != null && json.has("bandLevels") && json.has("presets") && json.has("presetSelected")) {
            try {

                presetSelected = json.getInt("presetSelected");

                JSONArray jsonPresets = json.getJSONArray("presets");
                int nbPresets = jsonPresets.length();
                for(int i = 0 ; i < nbPresets ; i++) {
                    JSONObject jsonPreset = jsonPresets.getJSONObject(i);
                    Preset preset = PresetFactory.createPresetFromJSONObject(jsonPreset);
                    if(preset != null){
                        presets.add(preset);
                    }
                }

                Preset preset = null;

                // The saved index is resolved in the list before it is sorted, and after the sort
                // the preset's new index is stored, so the selection follows that preset. An index
                // past the end falls back to 0.
                if(presetSelected < presets.size()){
                    preset = presets.get(presetSelected);
                }else{
                    presetSelected = 0;
                }

                if(presets.size() > 0){
                    Collections.sort(presets, new ComparatorPreset());
                }

                if(preset != null){
                    presetSelected = presets.indexOf(preset);
                    presetSelected = Math.max(0, presetSelected);
                }

                // Band levels are read last, so a JSONException here keeps the loaded presets but
                // leaves the levels partly or not updated.
                JSONArray jsonBandLevel = json.getJSONArray("bandLevels");
                int nbBands = jsonBandLevel.length();
                for(int i = 0 ; i < nbBands ; i++) {
                    bandLevels[i] = (float)jsonBandLevel.getDouble(i);
                }
            } catch (JSONException e) {
                LogUtils.logError(TAG, e.getLocalizedMessage());
            }
        }else{
            LogUtils.logError(TAG, "unserialize fail");
        }
    }
}

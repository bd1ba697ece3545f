package com.belberio.equalizerplus.presets;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberio.equalizerplus.effects.equalizer.Preset;
import com.belberio.equalizerplus.effects.equalizer.PresetFactory;
import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.receivers.EqualizerAppWidgetProvider;
import com.belberio.equalizerplus.services.WearableDataSyncService;
import com.belberio.equalizerplusforandroidpro.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the equalizer presets: the manual preset (id -1) that the user edits band by band, the
 * built-in presets (ids 100 to 109) and the presets the user or a Muvit device added. Values are
 * seven fractions of the level range, one per {@link EqualizerPreset#SEVEN_BAND_FREQUENCIES}.
 * The selected preset, the manual values and the added presets are kept in SharedPreferences.
 * Each change is told to the listeners, to the equalizer widget and to the watch.
 */
public class EqualizerManager {

    /**
     * Told each time the selection or the list of presets changes.
     */
    public interface Listener {
        void onChanged();
    }

    private static final String PREFERENCES = "EqualizerManager";
    private static final String KEY_SELECTED_ID = "selectedPresetId";
    private static final String KEY_MANUAL_VALUES = "manualPresetValues";
    private static final String KEY_ADDED_PRESETS = "addedPresets";

    private static final int[] BUILT_IN_ICONS = {R.drawable.icon_acoustic, R.drawable.icon_classical, R.drawable.icon_dance,
            R.drawable.icon_electro, R.drawable.icon_flat, R.drawable.icon_hip_hop, R.drawable.icon_jazz, R.drawable.icon_pop,
            R.drawable.icon_rnb, R.drawable.icon_rock};

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private final List<Listener> listeners = new ArrayList<>();

    private final EqualizerPreset manualPreset;
    private final List<EqualizerPreset> builtInPresets = new ArrayList<>();
    private final List<EqualizerPreset> addedPresets;

    private EqualizerPreset selectedPreset;

    EqualizerManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        // The main version's ten curves (five bands), in the same order as the icons.
        List<Preset> defaults = PresetFactory.createDefaultPresets();
        for (int i = 0; i < defaults.size(); i++) {
            float[] values = resample(defaults.get(i).getEqualizers(), EqualizerPreset.FIVE_BAND_FREQUENCIES, EqualizerPreset.SEVEN_BAND_FREQUENCIES);
            builtInPresets.add(new EqualizerPreset(100 + i, values, BUILT_IN_ICONS[i], defaults.get(i).getName()));
        }

        float[] manualValues = gson.fromJson(preferences.getString(KEY_MANUAL_VALUES, null), float[].class);
        if (manualValues == null) {
            manualValues = builtInPresets.get(4).getValues().clone();
        }
        manualPreset = new EqualizerPreset(-1, manualValues, R.drawable.icon_custom, context.getString(R.string.player_preset_manual));

        List<EqualizerPreset> saved = gson.fromJson(preferences.getString(KEY_ADDED_PRESETS, null),
                new TypeToken<List<EqualizerPreset>>() {}.getType());
        addedPresets = saved == null ? new ArrayList<EqualizerPreset>() : saved;
        for (EqualizerPreset preset : addedPresets) {
            preset.setImageRes(R.drawable.icon_custom);
        }

        selectedPreset = getPresetById(preferences.getLong(KEY_SELECTED_ID, 104));
        if (selectedPreset == null) {
            selectedPreset = builtInPresets.get(4);
        }
    }

    /**
     * Maps band values given at the frequencies {@code from} onto the frequencies {@code to},
     * linearly over the logarithm of the frequency, holding the end values beyond the ends.
     */
    public static float[] resample(float[] values, float[] from, float[] to) {
        float[] result = new float[to.length];
        for (int i = 0; i < to.length; i++) {
            double f = Math.log(to[i]);
            int upper = 0;
            while (upper < from.length && Math.log(from[upper]) < f) {
                upper++;
            }
            if (upper == 0) {
                result[i] = values[0];
            } else if (upper == from.length) {
                result[i] = values[from.length - 1];
            } else {
                double low = Math.log(from[upper - 1]);
                double ratio = (f - low) / (Math.log(from[upper]) - low);
                result[i] = (float) (values[upper - 1] + ratio * (values[upper] - values[upper - 1]));
            }
        }
        return result;
    }

    /**
     * The levels of a preset on the five bands of {@link EqualizerPreset#FIVE_BAND_FREQUENCIES}.
     */
    public static float[] toFiveBands(float[] values) {
        return values.length == 5 ? values : resample(values, EqualizerPreset.SEVEN_BAND_FREQUENCIES, EqualizerPreset.FIVE_BAND_FREQUENCIES);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The manual preset first, then the built-in presets, then the added ones.
     */
    public List<EqualizerPreset> getPresets() {
        List<EqualizerPreset> presets = new ArrayList<>();
        presets.add(manualPreset);
        presets.addAll(builtInPresets);
        presets.addAll(addedPresets);
        return presets;
    }

    /**
     * @return the preset of this id, or {@code null}
     */
    public EqualizerPreset getPresetById(long id) {
        for (EqualizerPreset preset : getPresets()) {
            if (preset.getId() == id) {
                return preset;
            }
        }
        return null;
    }

    /**
     * @return {@code true} if a preset of this id was added (they can be renamed and deleted)
     */
    public boolean hasPreset(long id) {
        return indexOfAdded(id) != -1;
    }

    /**
     * @return the selected preset, the one applied to the sound
     */
    public EqualizerPreset getSelectedPreset() {
        return selectedPreset;
    }

    /**
     * @return the manual preset (id -1)
     */
    public EqualizerPreset getManualPreset() {
        return manualPreset;
    }

    /**
     * Selects the preset of this one's id; for the manual preset, its values are taken.
     */
    public void selectPreset(EqualizerPreset preset) {
        if (preset.getId() == manualPreset.getId()) {
            manualPreset.setValues(preset.getValues());
            selectedPreset = manualPreset;
        } else {
            EqualizerPreset known = getPresetById(preset.getId());
            selectedPreset = known != null ? known : preset;
        }
        savePresets();
        notifyListeners();
    }

    /**
     * Adds a preset unless one of its id is already there.
     */
    public void addPreset(EqualizerPreset preset) {
        if (getPresetById(preset.getId()) == null) {
            addedPresets.add(preset);
            savePresets();
            notifyListeners();
        }
    }

    public void addCustomPreset(EqualizerPreset preset) {
        addPreset(preset);
    }

    /**
     * Removes the added preset of this one's id; if it was selected, the manual preset takes over.
     */
    public void removePreset(EqualizerPreset preset) {
        int index = indexOfAdded(preset.getId());
        if (index != -1) {
            addedPresets.remove(index);
            if (selectedPreset.getId() == preset.getId()) {
                selectedPreset = manualPreset;
            }
            savePresets();
            notifyListeners();
        }
    }

    public void deletePreset(EqualizerPreset preset) {
        removePreset(preset);
    }

    public void renamePreset(EqualizerPreset preset, String name) {
        preset.setName(name);
        savePresets();
        notifyListeners();
    }

    public void savePresets() {
        preferences.edit()
                .putLong(KEY_SELECTED_ID, selectedPreset.getId())
                .putString(KEY_MANUAL_VALUES, gson.toJson(manualPreset.getValues()))
                .putString(KEY_ADDED_PRESETS, gson.toJson(addedPresets))
                .apply();
    }

    private int indexOfAdded(long id) {
        for (int i = 0; i < addedPresets.size(); i++) {
            if (addedPresets.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private void notifyListeners() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onChanged();
        }
        // the equalizer widget's list shows the presets and the selection
        EqualizerAppWidgetProvider.notifyListDataChanged(context);
        // the watch's list and mark follow the phone's presets
        WearableDataSyncService.requestInvalidateEqualizerPresets(context);
    }
}

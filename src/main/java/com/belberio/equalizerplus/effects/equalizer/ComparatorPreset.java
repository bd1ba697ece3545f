package com.belberio.equalizerplus.effects.equalizer;

import java.util.Comparator;

/**
 * Presets with isBuiltInPreset true sort first, then the others; each group is ordered by name.
 */
public class ComparatorPreset implements Comparator<Preset> {
    @Override
    public int compare(Preset lhs, Preset rhs) {
        if ((!lhs.isBuiltInPreset() && !rhs.isBuiltInPreset()) || (lhs.isBuiltInPreset() && rhs.isBuiltInPreset())) {
            return lhs.getName().compareTo(rhs.getName());
        }

        if (!lhs.isBuiltInPreset() && rhs.isBuiltInPreset()) {
            return 1;
        }
        if (lhs.isBuiltInPreset() && !rhs.isBuiltInPreset()) {
            return -1;
        }
        return 0;
    }
}

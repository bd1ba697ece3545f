package com.belberio.equalizerplus.effects.equalizer;

import java.util.Comparator;

/**
 * Presets with isCustomPreset true sort first, then the others; each group is ordered by name.
 */
public class ComparatorPreset implements Comparator<Preset> {
    @Override
    public int compare(Preset lhs, Preset rhs) {
        if ((!lhs.isCustomPreset() && !rhs.isCustomPreset()) || (lhs.isCustomPreset() && rhs.isCustomPreset())) {
            return lhs.getName().compareTo(rhs.getName());
        }

        if (!lhs.isCustomPreset() && rhs.isCustomPreset()) {
            return 1;
        }
        if (lhs.isCustomPreset() && !rhs.isCustomPreset()) {
            return -1;
        }
        return 0;
    }
}

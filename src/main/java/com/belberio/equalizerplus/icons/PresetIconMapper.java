/*
 * Turns a preset id into an icon constant from DrawableIds with one chained conditional
 * expression.
 */
package com.belberio.equalizerplus.icons;

public final class PresetIconMapper {

    // Built-in presets use ids 100 to 109; any other id gets the custom icon.
    public static int iconForPresetId(long id) {
        // The tests run from 100 upward and stop at the first match: id 105 fails five tests and
        // returns icon_hip_hop, while 110, 0 or a negative id falls through to icon_custom.
        return id == 100
                ? DrawableIds.icon_acoustic
                : id == 101
                ? DrawableIds.icon_classical
                : id == 102
                ? DrawableIds.icon_dance
                : id == 103
                ? DrawableIds.icon_electro
                : id == 104
                ? DrawableIds.icon_flat
                : id == 105
                ? DrawableIds.icon_hip_hop
                : id == 106
                ? DrawableIds.icon_jazz
                : id == 107
                ? DrawableIds.icon_pop
                : id == 108
                ? DrawableIds.icon_rnb
                : id == 109
                ? DrawableIds.icon_rock
                : DrawableIds.icon_custom;
    }
}

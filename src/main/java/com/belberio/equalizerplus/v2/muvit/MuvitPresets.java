/*
 * Maps a user's device id to a fixed equalizer preset. Each preset has seven levels, a negative
 * id, the shared custom icon and a display label. presetForUser unwraps the user and device id,
 * and presetForDevice matches the id against thirteen exact, case-sensitive strings. MuvitSync
 * looks presets up by these ids, so each id must stay distinct across devices.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplusforandroidpro.R;

final class MuvitPresets {
    /**
     * Returns null both for a signed-out user and for a user with no device chosen yet. Either
     * case means no device preset applies.
     */
    @Nullable
    static EqualizerPreset presetForUser(@Nullable MuvitUser user) {
        if (user == null) {
            return null;
        }

        String deviceId = user.getDeviceId();
        if (deviceId == null) {
            return null;
        }

        return presetForDevice(deviceId);
    }

    /**
     * Each call allocates a fresh level array, so every returned preset holds its own copy. Ids
     * outside the listed strings, such as lowercase "hd1", return null.
     */
    @Nullable
    static EqualizerPreset presetForDevice(@NonNull String deviceId) {
        if ("HD1".equals(deviceId)) {
            // Every level array in this method holds seven values, all between 0.40 and 0.65.
            float[] equalizerState = new float[]{0.564f, 0.459f, 0.508f, 0.52f, 0.555f, 0.547f, 0.581f};
            return new EqualizerPreset(-300,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit HD1");

        } else if ("HD2".equals(deviceId)) {
            float[] equalizerState = new float[]{0.523f, 0.507f, 0.5f, 0.502f, 0.515f, 0.517f, 0.529f};
            return new EqualizerPreset(-301,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit HD2");

        } else if ("M1B".equals(deviceId)) {
            float[] equalizerState = new float[]{0.56f, 0.45f, 0.426f, 0.53f, 0.573f, 0.532f, 0.641f};
            return new EqualizerPreset(-302,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit M1B");

        } else if ("M2B".equals(deviceId)) {
            float[] equalizerState = new float[]{0.563f, 0.495f, 0.45f, 0.528f, 0.535f, 0.467f, 0.52f};
            return new EqualizerPreset(-303,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit M2B");

        } else if ("M1I".equals(deviceId)) {
            float[] equalizerState = new float[]{0.602f, 0.56f, 0.531f, 0.542f, 0.51f, 0.461f, 0.569f};
            return new EqualizerPreset(-304,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit M1I");

        } else if ("M3I".equals(deviceId)) {
            // Its id is -312 even though it appears sixth in the list. The ids used here are -300
            // through -312, with none repeated.
            float[] equalizerState = new float[]{0.51f, 0.567f, 0.528f, 0.426f, 0.498f, 0.552f, 0.564f};
            return new EqualizerPreset(-312,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit M3I");

        } else if ("N1W".equals(deviceId)) {
            float[] equalizerState = new float[]{0.57f, 0.41f, 0.47f, 0.455f, 0.534f, 0.565f, 0.599f};
            return new EqualizerPreset(-305,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit N1W");

        } else if ("N2W".equals(deviceId)) {
            float[] equalizerState = new float[]{0.499f, 0.475f, 0.498f, 0.548f, 0.541f, 0.572f, 0.585f};
            return new EqualizerPreset(-306,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit N2W");

        } else if ("N1C".equals(deviceId)) {
            float[] equalizerState = new float[]{0.507f, 0.458f, 0.514f, 0.461f, 0.562f, 0.588f, 0.608f};
            return new EqualizerPreset(-307,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit N1C");

        } else if ("SD1".equals(deviceId)) {
            float[] equalizerState = new float[]{0.62f, 0.559f, 0.454f, 0.544f, 0.557f, 0.566f, 0.595f};
            return new EqualizerPreset(-308,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit SD1");

        } else if ("SD2".equals(deviceId)) {
            float[] equalizerState = new float[]{0.555f, 0.483f, 0.499f, 0.511f, 0.551f, 0.572f, 0.572f};
            return new EqualizerPreset(-309,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit SD2");

        } else if ("SPORT".equals(deviceId)) {
            float[] equalizerState = new float[]{0.534f, 0.431f, 0.408f, 0.53f, 0.577f, 0.543f, 0.627f};
            return new EqualizerPreset(-310,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit SPORT");

        } else if ("BT_SPORT".equals(deviceId)) {
            // The label spells this id as BT Sport rather than repeating BT_SPORT.
            float[] equalizerState = new float[]{0.517f, 0.481f, 0.408f, 0.493f, 0.582f, 0.61f, 0.628f};
            return new EqualizerPreset(-311,
                    equalizerState,
                    R.drawable.icon_custom,
                    "Muvit BT Sport");
        }

        // Reached for any id not listed above.
        return null;
    }
}

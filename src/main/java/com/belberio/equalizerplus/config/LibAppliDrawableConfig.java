package com.belberio.equalizerplus.config;

import android.graphics.Color;

import com.belberio.equalizerplus.R;

/**
 * Fills DrawableConfig with the drawables and colors of this version of the application.
 */
public class LibAppliDrawableConfig {

    public LibAppliDrawableConfig() {
    }

    /**
     * Sets every DrawableConfig value. Calling it again sets the same values.
     */
    public void init() {
        DrawableConfig.actionBarPortraitStyle = R.drawable.app_config_action_bar_portrait;
        DrawableConfig.actionBarLandscapeStyle = R.drawable.app_config_action_bar_landscape;

        DrawableConfig.drawablePlayButton = R.drawable.app_config_button_play;
        DrawableConfig.drawablePauseButton = R.drawable.app_config_button_pause;

        // The gradient goes round the button and comes back to its first color
        DrawableConfig.playPauseButtonColors = new int[] {
                Color.rgb(0x00, 0x99, 0xcc),
                Color.rgb(0x33, 0xcc, 0xff),
                Color.rgb(0x00, 0x99, 0xcc) };
        DrawableConfig.playPauseButtonColorsPositions = new float[] { 0.0f, 0.5f, 1.0f };

        DrawableConfig.customActiveTextColor = Color.rgb(0xff, 0xbb, 0x33);
        DrawableConfig.customInactiveTextColor = Color.rgb(0x99, 0x70, 0x1f);
        DrawableConfig.presetActiveTextColor = Color.WHITE;
        DrawableConfig.presetInactiveTextColor = Color.GRAY;
    }
}

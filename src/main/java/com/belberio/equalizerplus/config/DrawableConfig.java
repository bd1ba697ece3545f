package com.belberio.equalizerplus.config;

/**
 * Drawables and colors of the player and lists, shared by the whole application.
 * Filled by LibAppliDrawableConfig.init at start; until then the ids are 0.
 */
public class DrawableConfig {

    /**
     * Action bar backgrounds (R.drawable ids).
     */
    public static int actionBarPortraitStyle = 0;
    public static int actionBarLandscapeStyle = 0;

    /**
     * Icons of the play/pause toggle button (R.drawable ids).
     */
    public static int drawablePlayButton = 0;
    public static int drawablePauseButton = 0;

    /**
     * Colors (ARGB) and positions (0 -> 1) of the sweep gradient drawn around the play/pause button.
     */
    public static int[] playPauseButtonColors = null;
    public static float[] playPauseButtonColorsPositions = null;

    /**
     * Text colors (ARGB) of the selected and other rows of the preset picker, for the user's
     * presets (custom) and the built-in ones.
     */
    public static int customActiveTextColor = 0;
    public static int customInactiveTextColor = 0;
    public static int presetActiveTextColor = 0;
    public static int presetInactiveTextColor = 0;
}

/*
 * Integer constants that stand in for drawable resource ids. PresetIconMapper returns the icon_
 * values and PresetAdapter passes them to ImageView.setImageResource. Each value must therefore
 * equal the id that the resource build gives the matching drawable, or rows show the wrong
 * picture.
 */
package com.belberio.equalizerplus.icons;

/**
 * As static final int literals, these are compile-time constants copied into callers such as
 * PresetIconMapper, so changing one needs those callers rebuilt.
 */
public final class DrawableIds {

    public static final int common_full_open_on_phone = 0x7f020006;
    public static final int common_ic_googleplayservices = 0x7f020007;
    public static final int common_signin_btn_icon_dark = 0x7f020008;
    public static final int common_signin_btn_icon_disabled_dark = 0x7f020009;
    public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f02000a;
    public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02000b;
    public static final int common_signin_btn_icon_disabled_light = 0x7f02000c;
    public static final int common_signin_btn_icon_focus_dark = 0x7f02000d;
    public static final int common_signin_btn_icon_focus_light = 0x7f02000e;
    public static final int common_signin_btn_icon_light = 0x7f02000f;
    public static final int common_signin_btn_icon_normal_dark = 0x7f020010;
    public static final int common_signin_btn_icon_normal_light = 0x7f020011;
    public static final int common_signin_btn_icon_pressed_dark = 0x7f020012;
    public static final int common_signin_btn_icon_pressed_light = 0x7f020013;
    public static final int common_signin_btn_text_dark = 0x7f020014;
    public static final int common_signin_btn_text_disabled_dark = 0x7f020015;
    public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020016;
    public static final int common_signin_btn_text_disabled_focus_light = 0x7f020017;
    public static final int common_signin_btn_text_disabled_light = 0x7f020018;
    public static final int common_signin_btn_text_focus_dark = 0x7f020019;
    public static final int common_signin_btn_text_focus_light = 0x7f02001a;
    public static final int common_signin_btn_text_light = 0x7f02001b;
    public static final int common_signin_btn_text_normal_dark = 0x7f02001c;
    public static final int common_signin_btn_text_normal_light = 0x7f02001d;
    public static final int common_signin_btn_text_pressed_dark = 0x7f02001e;
    public static final int common_signin_btn_text_pressed_light = 0x7f02001f;
    
    /**
     * PresetIconMapper returns icon_acoustic through icon_rock, in alphabetical order and skipping
     * icon_custom, for preset ids 100 to 109.
     */
    public static final int icon_acoustic = 0x7f020026;
    public static final int icon_classical = 0x7f020027;
    /**
     * Fallback for every id outside 100 to 109.
     */
    public static final int icon_custom = 0x7f020028;
    public static final int icon_dance = 0x7f020029;
    public static final int icon_electro = 0x7f02002a;
    public static final int icon_flat = 0x7f02002b;
    public static final int icon_hip_hop = 0x7f02002c;
    public static final int icon_jazz = 0x7f02002d;
    public static final int icon_pop = 0x7f02002e;
    public static final int icon_rnb = 0x7f02002f;
    public static final int icon_rock = 0x7f020030;
}

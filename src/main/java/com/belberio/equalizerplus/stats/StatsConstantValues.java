/*
 * Holds the string constants used as stats event names and values, grouped by prefix into origins,
 * store openings, app downloads, gauge steps, push and interstitial actions, and app openings.
 */
package com.belberio.equalizerplus.stats;

/**
 * Constant values used in Stats
 */
public class StatsConstantValues {

    /**
     * Both origin values are short lowercase words, unlike the camel-case event names below.
     */
    public static final String ORIGIN_AD    = "ad";
    public static final String ORIGIN_SPLASH    = "splash";

    public static final String STORE_OPEN_AD = "storeOpenAd";
    public static final String STORE_OPEN_NATURAL = "storeOpenNatural";
    public static final String STORE_OPEN_PUSH_DISTANT = "storeOpenPushDist";
    public static final String STORE_OPEN_PUSH_LOC = "storeOpenPushLoc";
    public static final String STORE_OPEN_SPLASH = "storeOpenSplash";
    public static final String STORE_OPEN_FX_BUTTON = "storeOpenFxButton";
    public static final String STORE_OPEN_FX_SETTINGS = "storeOpenFxSettings";

    public static final String DOWNLOAD_APP_EDJING_FRE = "downloadAppEdjingFree";
    public static final String MORE_APPS = "moreApps";

    /**
     * The gauge has steps 0, 1 and 2 plus a separate full-pack value.
     */
    public static final String GAUGE_STEP_0 = "gaugeStep0";
    public static final String GAUGE_STEP_1 = "gaugeStep1";
    public static final String GAUGE_STEP_2 = "gaugeStep2";
    public static final String GAUGE_STEP_FULL_PACK = "gaugeStepFullPack";

    /**
     * PUSH_CLICK and INTERSTITIEL_CLICK share the value "click", and both DISPLAY constants share
     * "display", so the value alone does not tell push and interstitial apart; the event it is
     * logged under must.
     */
    public static final String PUSH_CLICK = "click";
    public static final String PUSH_DISPLAY = "display";

    public static final String INTERSTITIEL_CLICK = "click";
    public static final String INTERSTITIEL_DISPLAY = "display";

    public static final String OPEN_ORIGIN = "openOrigin";
    public static final String OPEN_NORMAL  = "openNormal";
    public static final String OPEN_NOTIFICATION_LOCAL  = "openNotificationLoc";
    public static final String OPEN_NOTIFICATION_DIST  = "openNotificationDist";


}

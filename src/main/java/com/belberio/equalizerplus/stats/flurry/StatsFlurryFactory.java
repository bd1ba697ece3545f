/*
 * Holds tag names, origin values and Tapjoy point ranges for Flurry parameters; the tags,
 * LENGTH_MAX and the ranges are private and the class has no methods, so only the public origin
 * strings can be used from outside.
 */
package com.belberio.equalizerplus.stats.flurry;

/**
 * Factory for Flurry stats
 */
public class StatsFlurryFactory {

    /* TAG CONSTANT */
    private static final String TAG_ID = "id";
    private static final String TAG_INITIATOR = "initiatorAction";
    private static final String TAG_SOURCE = "source";
    private static final String TAG_COUNT = "count";
    private static final String TAG_POINTS = "points";
    private static final String TAG_DURATION = "duration";
    private static final String TAG_CONVERSION = "conversion";
    private static final String TAG_NB_DAYS = "nbDays";
    private static final int LENGTH_MAX = 250;

    /* ORIGINS CONSTANT */
    public static final String ORIGIN_VISUALIZER   = "com/belberio/equalizerplus/visualizer";
    public static final String ORIGIN_SERVICE    = "service";
    public static final String ORIGIN_SPLASH = "splash";
    public static final String ORIGIN_POPUP  = "popup";
    public static final String ORIGIN_STORE = "store";

    /* Tapjoy points ranges and their labels */
    private static final int[] tapjoyPointsInterval = {100, 200, 500, 1000, 2000, 5000, 10000};
    /**
     * Eight labels for seven bounds: each label covers the range between two neighbouring bounds,
     * so 350 points reads "200 - 500 points", and the last label covers everything above 10000.
     */
    private static final String[] tapjoyPointsIntervalStrings = {"< 100 points", "100 - 200 points", "200 - 500 points",
            "500 - 1000 points", "1000 - 2000 points", "2000 - 5000 points", "5000 - 10000 points", "> 10000 points"};

}

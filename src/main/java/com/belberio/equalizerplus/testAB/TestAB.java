/*
 * Abstract base for A/B tests: each test carries a string id set by its subclass, reports an
 * optional view-event name and takes part in JSON persistence through ISerializable. The constants
 * name the events recorded for the cohort test and the JSON keys under which its state is stored.
 * TestABManager looks tests up by id and calls initCallback on each one after restoring state.
 */
package com.belberio.equalizerplus.testAB;

import com.belberio.equalizerplus.serialization.ISerializable;

/**
 * Class for managing AB Test configuration.
 */
public abstract class TestAB implements ISerializable {

    //
    // CONSTANTS
    //

    public static final String TEST_AB_COHORTE = "Cohorte";

    public static final String TEST_AB_COHORTE_EVENT_VIEW_EVENT = "cohorteViewEvent";

    public static final String TEST_AB_COHORTE_EVENT_UNLOCKED_FREE_ONE_PRODUCT = "cohorteUnlockedFreeOneProduct";
    public static final String TEST_AB_COHORTE_EVENT_UNLOCKED_FREE_ALL_PRODUCTS = "cohorteUnlockedFreeAllProducts";
    public static final String TEST_AB_COHORTE_EVENT_EARNED_POINTS_VIDEO = "cohorteEarnedPointsVideo";
    public static final String TEST_AB_COHORTE_EVENT_EARNED_POINTS_TAPJOY = "cohorteEarnedPointsTapjoy";

    public static final String TEST_AB_COHORTE_EVENT_PRODUCT_FULL_PACK_PURCHASED_PROMO_80 = "cohorteProductFullPackPurchasedPromo80";
    public static final String TEST_AB_COHORTE_EVENT_PRODUCT_FULL_PACK_PURCHASED_PROMO_50 = "cohorteProductFullPackPurchasedPromo50";
    public static final String TEST_AB_COHORTE_EVENT_PRODUCT_FULL_PACK_PURCHASED_PROMO_30 = "cohorteProductFullPackPurchasedPromo30";
    public static final String TEST_AB_COHORTE_EVENT_PRODUCT_FULL_PACK_PURCHASED_WITHOUT_PROMO = "cohorteProductFullPackPurchasedWithoutPromo";
    public static final String TEST_AB_COHORTE_EVENT_PRODUCT_VISUALIZER_PURCHASED = "cohorteProductVisualizerPurchased";
    public static final String TEST_AB_COHORTE_EVENT_PRODUCT_OTHER_PURCHASED = "cohorteProductOtherPurchased";

    public static final String TEST_AB_COHORTE_VALUE_ID = "cohorteId";

    public static final String TEST_AB_COHORTE_VALUE_POINTS_VIDEO = "cohorteNbPointsVideo";
    public static final String TEST_AB_COHORTE_VALUE_POINTS_DOWNLOAD_EDJING = "cohorteNbPointsDownloadEdjing";

    //
    // FIELDS
    //

    /** Identifier of the test AB */
    protected String id;

    //
    // GETTER
    //

    /**
     * @return The identifier.
     */
    public String getId() {
        return id;
    }

    /**
     * Subclasses may return null when no view event applies; TestABCohorte returns one only until
     * its state has been restored.
     */
    public abstract String getViewEvent();

    //
    // METHODS
    //

    public boolean equals(TestAB anotherTestAB) {
        // Tests match on id alone, so any two TestABCohorte instances compare equal; a null
        // argument is never equal.
        if(anotherTestAB == null) {
            return false;
        } else {
            return anotherTestAB.id.equals(this.id);
        }
    }

    //
    // TO IMPLEMENT
    //

    public abstract void initCallback();
}

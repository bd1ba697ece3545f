package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing service (the Play Store app, reached in a real
 * device through the IInAppBillingService binder). That service isn't on this host.
 *
 * It answers unpaid: it sells nothing (no product details, every buy request is refused as
 * unavailable) and the user owns nothing. {@link #ownedSkus} is the state of the account the
 * service answers for; only test code fills it, to play an account that already paid.
 */
public class PlayBillingService {

    /** Response codes of the Play billing API. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** Bundle keys of the Play billing API. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static final PlayBillingService instance = new PlayBillingService();

    /** Skus the account owns. Empty: nothing was paid. */
    public final Set<String> ownedSkus = new HashSet<String>();

    public static PlayBillingService getInstance() {
        return instance;
    }

    /**
     * @return {@link #RESULT_OK} for the item types the service knows ("inapp", "subs").
     */
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if ("inapp".equals(type) || "subs".equals(type)) {
            return RESULT_OK;
        }
        return RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * The service has no catalog: the details list is always empty.
     */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, RESULT_OK);
        result.putStringArrayList(DETAILS_LIST, new ArrayList<String>());
        return result;
    }

    /**
     * A buy request: an owned sku is already owned, any other is not on sale. No buy intent is
     * ever given.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle result = new Bundle();
        synchronized (ownedSkus) {
            result.putInt(RESPONSE_CODE, ownedSkus.contains(sku) ? RESULT_ITEM_ALREADY_OWNED
                    : RESULT_ITEM_UNAVAILABLE);
        }
        return result;
    }

    /**
     * The purchases of the account: one unsigned purchase record per owned sku.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type,
                               String continuationToken) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        List<String> owned;
        synchronized (ownedSkus) {
            owned = new ArrayList<String>(ownedSkus);
        }
        for (String sku : owned) {
            items.add(sku);
            data.add("{\"packageName\":" + org.json.JSONObject.quote(packageName)
                    + ",\"productId\":" + org.json.JSONObject.quote(sku)
                    + ",\"purchaseState\":0}");
            signatures.add("");
        }
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, RESULT_OK);
        result.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, items);
        result.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        result.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return result;
    }
}

package com.belberio.sdk.libappli.store.inapp.billing.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase: an order of a product on Google Play, read from the purchase data the billing
 * service returns.
 */
public class Purchase {
    private String itemType;
    private String orderId;
    private String sku;
    private int purchaseState;
    private String token;
    private String originalJson;
    private String signature;

    /**
     * @param itemType     {@link String} "inapp" or "subs"
     * @param jsonPurchaseInfo {@link String} purchase data as given by the billing service
     * @param signature    {@link String} signature of the purchase data
     * @throws JSONException if the purchase data is not valid JSON
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject object = new JSONObject(jsonPurchaseInfo);
        orderId = object.optString("orderId");
        sku = object.optString("productId");
        purchaseState = object.optInt("purchaseState");
        token = object.optString("token", object.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    /**
     * @return 0 purchased, 1 canceled, 2 refunded
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + originalJson;
    }
}

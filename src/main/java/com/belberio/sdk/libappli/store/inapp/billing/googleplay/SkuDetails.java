package com.belberio.sdk.libappli.store.inapp.billing.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SkuDetails: the details of a product sold on Google Play, read from the JSON the billing
 * service returns.
 */
public class SkuDetails {
    private String sku;
    private String price;

    /**
     * @param json {@link String} JSON details of one product
     * @throws JSONException if the details are not valid JSON
     */
    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        price = object.optString("price");
    }

    public String getSku() {
        return sku;
    }

    /**
     * @return {@link String} formatted price with its currency
     */
    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + price;
    }
}

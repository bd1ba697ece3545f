package com.belberio.sdk.libappli.store.inapp.billing.model;

/**
 * PurchaseInfo: the receipt of a purchase, as given by the store that sold it.
 */
public class PurchaseInfo {
    private String orderId;
    private String token;
    private String signature;

    /**
     * @param orderId   {@link String} order id of the store
     * @param token     {@link String} purchase token
     * @param signature {@link String} signature of the purchase data
     */
    public PurchaseInfo(String orderId, String token, String signature) {
        this.orderId = orderId;
        this.token = token;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo: order " + orderId + ", token " + token + ", signed " + (signature != null && signature.length() > 0);
    }
}

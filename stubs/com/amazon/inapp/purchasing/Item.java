/*
 * Stand-in for the Amazon In-App Purchasing SDK v1 (not served here). Only the members the
 * app calls. It answers unpaid: no catalog, every purchase fails, no entitlement.
 */
package com.amazon.inapp.purchasing;

public final class Item {
    private final String sku;
    private final String price;

    public Item(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}

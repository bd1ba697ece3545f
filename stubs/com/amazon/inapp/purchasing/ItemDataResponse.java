/*
 * Stand-in for the Amazon In-App Purchasing SDK v1 (not served here). Only the members the
 * app calls. It answers unpaid: no catalog, every purchase fails, no entitlement.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;

public final class ItemDataResponse {
    private final String requestId;
    private final Map<String, Item> itemData;

    ItemDataResponse(String requestId, Map<String, Item> itemData) {
        this.requestId = requestId;
        this.itemData = itemData;
    }

    public String getRequestId() {
        return requestId;
    }

    public Map<String, Item> getItemData() {
        return itemData;
    }
}

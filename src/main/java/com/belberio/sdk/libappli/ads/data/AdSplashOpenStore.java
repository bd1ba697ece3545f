package com.belberio.sdk.libappli.ads.data;

import java.util.Map;

/**
 * A full-screen ad that opens an item of the store ("store_item_id"); the application's subclass
 * opens it in {@link #onAction(android.content.Context, String)}.
 */
public abstract class AdSplashOpenStore extends AdSplash {

    public static final String KEY_STORE_ITEM_ID = "store_item_id";

    private final String storeItemId;

    public AdSplashOpenStore(Map<String, Object> rawParams) {
        super(rawParams);
        Object value = rawParams.get(KEY_STORE_ITEM_ID);
        storeItemId = value != null ? value.toString() : null;
    }

    public String getStoreItemId() {
        return storeItemId;
    }
}

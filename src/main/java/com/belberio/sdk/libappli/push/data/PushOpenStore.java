package com.belberio.sdk.libappli.push.data;

import org.json.JSONObject;

/**
 * A push that opens an item of the store ("store_item_id"); the application's subclass opens it in
 * {@link #onDoAction(android.content.Context)}.
 */
public abstract class PushOpenStore extends Push {

    public static final String KEY_STORE_ITEM_ID = "store_item_id";

    public PushOpenStore(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getStoreItemId() {
        return jsonObject.optString(KEY_STORE_ITEM_ID, null);
    }
}

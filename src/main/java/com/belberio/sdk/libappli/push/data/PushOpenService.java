package com.belberio.sdk.libappli.push.data;

import org.json.JSONObject;

/**
 * A push that opens a service of the application ("service_id"); the application's subclass opens it in
 * {@link #onDoAction(android.content.Context)}.
 */
public abstract class PushOpenService extends Push {

    public static final String KEY_SERVICE_ID = "service_id";

    public PushOpenService(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getServiceId() {
        return jsonObject.optString(KEY_SERVICE_ID, null);
    }
}

/*
 * Turns a push carrying a "url" into a view intent for that address, and reports a push without
 * that key as invalid.
 */
package com.belberio.sdk.libappli.push.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * A push that opens a web page or a store page ("url").
 */
public abstract class PushOpenUrl extends Push {

    public static final String KEY_URL = "url";

    public PushOpenUrl(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean isInvalid() {
        return super.isInvalid() || jsonObject.optString(KEY_URL, null) == null;
    }

    @Override
    protected void onDoAction(Context context) {
        statValidate();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.optString(KEY_URL)));
        // Needed when the context is not an activity, such as an application or service context;
        // starting an activity from one without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

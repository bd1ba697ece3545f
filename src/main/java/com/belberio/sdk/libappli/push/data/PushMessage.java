/*
 * Runs a message push: it counts the click, then shows the push's title and text in a dialog whose
 * OK button only closes it.
 */
package com.belberio.sdk.libappli.push.data;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * A push that shows its message ("title", "alert") in a dialog.
 */
public abstract class PushMessage extends Push {

    public PushMessage(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void onDoAction(Context context) {
        statValidate();
        // A missing title or alert key gives null, which leaves that part of the dialog unset.
        new AlertDialog.Builder(context)
                .setTitle(jsonObject.optString(KEY_TITLE, null))
                .setMessage(jsonObject.optString(KEY_ALERT, null))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

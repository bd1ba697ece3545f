package com.belberio.sdk.libappli.push.data;

import android.content.Context;

import org.json.JSONObject;

/**
 * A push sent by the server, built from its JSON data.
 * <p>
 * It is opened ({@link #statOpened()}) when the user taps the notification, then run by
 * {@link #onAction(Context)} when the application is on screen.
 */
public abstract class Push {

    public static final String KEY_ID = "push_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_EXPIRY = "expiry";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ALERT = "alert";

    /**
     * Id of the push, sent with its stats.
     */
    protected String id;

    /**
     * JSON data of the push.
     */
    protected final JSONObject jsonObject;

    /**
     * Time (ms since the epoch) after which the push is not run, 0 for none.
     */
    private final long expiryMillis;

    public Push(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        this.id = jsonObject.optString(KEY_ID, null);
        this.expiryMillis = jsonObject.optLong(KEY_EXPIRY, 0);
    }

    public String getId() {
        return id;
    }

    /**
     * @return true when the push has no id or has expired
     */
    public boolean isInvalid() {
        return id == null || (expiryMillis > 0 && System.currentTimeMillis() > expiryMillis);
    }

    /**
     * Run the push, unless it is invalid or the user has already done what it offers.
     *
     * @param context the activity on screen
     */
    public void onAction(Context context) {
        if (isInvalid() || alreadyDone(context)) {
            return;
        }
        onDoAction(context);
    }

    /**
     * @param context context
     * @return true when the user has already done what the push offers
     */
    protected boolean alreadyDone(Context context) {
        return false;
    }

    /**
     * Do what the push offers; the base push only counts the click.
     *
     * @param context the activity on screen
     */
    protected void onDoAction(Context context) {
        statValidate();
    }

    /**
     * Count the click on the push.
     */
    protected abstract void statValidate();

    /**
     * Count the opening of the push.
     */
    protected abstract void statOpened();

    /**
     * Called by {@link com.belberio.sdk.libappli.push.PushActivity} when the user taps the
     * notification.
     */
    public void onOpened() {
        statOpened();
    }
}

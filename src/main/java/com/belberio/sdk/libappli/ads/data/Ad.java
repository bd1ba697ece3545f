package com.belberio.sdk.libappli.ads.data;

import android.content.Context;

import com.belberio.sdk.libappli.ads.IAdState;

import java.util.Map;

/**
 * An ad sent by the server (cloud function "fetchAd"), built from its raw map.
 * <p>
 * Ads are ordered by priority: the ad with the highest "priority" comes first out of a
 * {@link java.util.PriorityQueue}.
 */
public abstract class Ad implements Comparable<Ad> {

    public static final String KEY_ID = "id";
    public static final String KEY_PRIORITY = "priority";

    /**
     * Raw values of the ad.
     */
    protected final Map<String, Object> rawParams;

    private final String id;
    private final int priority;

    /**
     * Told when the ad is ready or failed, shown, clicked or closed.
     */
    private IAdState adStateListener = null;

    /**
     * @param rawParams values of the ad: "id", "priority" (a number, 0 when absent) and those of
     *                  the subclass
     */
    public Ad(Map<String, Object> rawParams) {
        this.rawParams = rawParams;
        Object rawId = rawParams.get(KEY_ID);
        this.id = rawId != null ? rawId.toString() : null;
        Object rawPriority = rawParams.get(KEY_PRIORITY);
        this.priority = rawPriority instanceof Number ? ((Number) rawPriority).intValue() : 0;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public void setAdStateListener(IAdState adStateListener) {
        this.adStateListener = adStateListener;
    }

    public IAdState getAdStateListener() {
        return adStateListener;
    }

    /**
     * Get the ad ready. It fails at once when the user has already done what it offers; otherwise
     * {@link #load(Context)} gets its content. The listener is told the result.
     *
     * @param context context of the application
     */
    public void init(Context context) {
        if (alreadyDone(context)) {
            notifyInitialization(false);
        } else {
            load(context);
        }
    }

    /**
     * Get the content of the ad, then call {@link #notifyInitialization(boolean)}. The base ad has
     * no content to get.
     *
     * @param context context of the application
     */
    protected void load(Context context) {
        notifyInitialization(true);
    }

    /**
     * Tell the listener whether the ad is ready.
     *
     * @param succeeded true when the ad can be shown
     */
    protected void notifyInitialization(boolean succeeded) {
        if (adStateListener == null) {
            return;
        }
        if (succeeded) {
            adStateListener.onInitializationSucceeded(this);
        } else {
            adStateListener.onInitializationFailed(this);
        }
    }

    /**
     * Called when the user clicks the ad.
     *
     * @param context context that shows the ad
     * @param pushId  id of the push that led to the ad, or null
     */
    public abstract void onAction(Context context, String pushId);

    /**
     * @param context context of the application
     * @return true when the user has already done what the ad offers, so it is not shown
     */
    protected abstract boolean alreadyDone(Context context);

    /**
     * The ad with the highest priority comes first.
     */
    @Override
    public int compareTo(Ad another) {
        return Integer.compare(another.priority, priority);
    }
}

package com.belberio.sdk.libappli.store.rewardedaction.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

/**
 * TapjoyManager: connects to the Tapjoy offer wall, reads and spends the points the user
 * earned there.
 */
public class TapjoyManager {
    private static final String TAG = "TapjoyManager";

    private static TapjoyManager instance = null;

    /**
     * Notified of the points balance, set by {@link #onResume}.
     */
    private TapjoyNotifier tapjoyNotifier = null;
    private boolean isInitialized = false;

    private TapjoyManager() {
    }

    /**
     * @return the single {@link TapjoyManager}
     */
    public static synchronized TapjoyManager getInstance() {
        if (instance == null) {
            instance = new TapjoyManager();
        }
        return instance;
    }

    /**
     * Connects to Tapjoy.
     *
     * @param context      {@link Context} of the application
     * @param enableLogging <code>true</code> to log the Tapjoy requests
     */
    public void init(Context context, boolean enableLogging) {
        TapjoyConnect.requestTapjoyConnect(context);
        isInitialized = true;
        if (enableLogging) {
            Log.d(TAG, "Tapjoy connected");
        }
    }

    /**
     * Sets the notifier of the points balance for the resumed activity.
     *
     * @param activity {@link Activity} resumed
     * @param notifier {@link TapjoyNotifier} that receives the balance
     */
    public void onResume(Activity activity, TapjoyNotifier notifier) {
        this.tapjoyNotifier = notifier;
    }

    /**
     * Asks the points balance. It goes to the notifier set by {@link #onResume}.
     */
    public void getTapjoyPoints() {
        TapjoyConnect connect = TapjoyConnect.getTapjoyConnectInstance();
        if (isInitialized && connect != null && tapjoyNotifier != null) {
            connect.getTapPoints(tapjoyNotifier);
        }
    }

    /**
     * Spends points of the balance, once they have been credited in the application.
     *
     * @param amount number of points
     */
    public void spendTapjoyPoints(int amount) {
        TapjoyConnect connect = TapjoyConnect.getTapjoyConnectInstance();
        if (isInitialized && connect != null) {
            if (connect.spendTapPoints(amount) == false) {
                Log.w(TAG, "Spend of " + amount + " points refused");
            }
        }
    }

    /**
     * Opens the offer wall.
     */
    public void displayOfferwall() {
        TapjoyConnect connect = TapjoyConnect.getTapjoyConnectInstance();
        if (isInitialized && connect != null) {
            if (connect.showOffers() == false) {
                Log.d(TAG, "No offer wall available");
            }
        }
    }

    /**
     * Disconnects and forgets the notifier.
     */
    public void release() {
        tapjoyNotifier = null;
        isInitialized = false;
        TapjoyConnect.release();
    }
}

/*
 * Stand-in for the Tapjoy SDK (not served here), only the members the app calls. The offer
 * wall service isn't reachable: it offers nothing and grants nothing, the balance stays 0.
 */
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnect {
    private static TapjoyConnect instance = null;

    private static final String CURRENCY_NAME = "points";

    /** Points earned on the offer wall and not spent yet. No offer is ever completed. */
    private int balance = 0;

    private TapjoyConnect() {
    }

    public static synchronized void requestTapjoyConnect(Context context) {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
    }

    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    /** Answers the balance to the notifier. */
    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY_NAME, balance);
    }

    /** Spends points of the balance; a spend above the balance is refused. */
    public boolean spendTapPoints(int amount) {
        if (amount <= 0 || amount > balance) {
            return false;
        }
        balance -= amount;
        return true;
    }

    /** Opens the offer wall: the service has no offer to show. */
    public boolean showOffers() {
        return false;
    }

    public static synchronized void release() {
        instance = null;
    }
}

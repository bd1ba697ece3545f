package com.belberio.sdk.libappli.store.inapp.billing;

/**
 * OnBillingInitializationListener: Callback to manage billing initialization events.
 */
public interface OnBillingInitializationListener {
    /**
     * in-app billing installed is ready.
     *
     * @param isReady <code>true</code> if InApp Billing is ready, <code>false</code> otherwise
     */
    void onInitialization(boolean isReady);
}

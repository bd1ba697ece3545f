package com.belberio.equalizerplus.store.inapp.billing;

/**
 * OnBillingInventoryListener: Callback to notify billing inventory events.
 *
 */
public interface OnBillingInventoryListener {
    /**
     * Callback to notify of inventory status.
     *
     * @param hasSucceed <code>true</code> if inventory is succeed, <code>false</code> otherwise
     */
    void onReceiveInventory(boolean hasSucceed);
}

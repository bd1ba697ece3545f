package com.belberio.equalizerplus.store.inapp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.sdk.libappli.stats.StatsParams;

/**
 * InAppBillingManager: High level implementation of in-app billing.
 *
 */
public abstract class InAppBillingManager {
    /**
     * is in-app billing initialized?
     * is SkuDetails (retrieved product list) has been fetched
     */
    protected boolean isInitialized = false;
    /**
     * Both flags are set from outside through the setters. StoreActivity starts a purchase only
     * when both are true.
     */
    protected boolean isInventoryReceived = false;

    /**
     * Build the Implementation of the IAB manager regards the platform.
     *
     * @param context              {@link android.content.Context} of the caller
     * @param initializationListener {@link OnBillingInitializationListener} to notify related event
     * @param inventoryListener    {@link OnBillingInventoryListener} to notify related event
     * @param purchaseListener     {@link OnBillingPurchaseListener} to notify related event
     * @return {@link InAppBillingManager}
     */
    public static InAppBillingManager buildBillingManager(Context context,
                                                          OnBillingInitializationListener initializationListener,
                                                          OnBillingInventoryListener inventoryListener,
                                                          OnBillingPurchaseListener purchaseListener) {
        // appPlatform 0 selects Google Play. Any other value selects Amazon, so the result is
        // never null.
        InAppBillingManager billingManager = null;
        // in-app billing manager
        if (ApplicationConfig.appPlatform == 0) {
            billingManager = new GooglePlayBillingManager(context, initializationListener,
                    inventoryListener, purchaseListener);
        } else {
            billingManager = new AmazonBillingManager(context, initializationListener,
                    inventoryListener, purchaseListener);
        }

        return billingManager;
    }

    /**
     * in-app purchase billing activity initialization.
     */
    public abstract void initialize();

    /**
     * Requests prices for the products that are not unlocked. The result goes to the inventory
     * listener.
     */
    public abstract void fetchProducts();

    /**
     * Activate purchase of product specified by it's sku.
     *
     * @param sku {@link String} unique identifier of the item to buy
     */
    public abstract void initiatePurchase(String sku, StatsParams statsParams, Activity activity);

    /**
     * Returns true only when the billing flow consumed the result. Otherwise the caller must pass
     * it on.
     */
    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);


    public boolean isInitialized() {
        return this.isInitialized;
    }

    public void setBillingInitialized(boolean isBillingInitialized) {
        this.isInitialized = isBillingInitialized;
    }

    public boolean isInventoryReceived() {
        return this.isInventoryReceived;
    }

    public void setInventoryReceived(boolean hasReceiveInventory) {
        this.isInventoryReceived = hasReceiveInventory;
    }

}

package com.belberio.sdk.libappli.store.inapp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.IabHelper;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.IabResult;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.Inventory;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.Purchase;
import com.belberio.sdk.libappli.store.inapp.billing.model.PurchaseInfo;

import java.util.List;

/**
 * InAppBillingManager: High level implementation of in-app billing on Google Play. Events go to
 * the listeners given to {@link #buildBillingManager}.
 */
public class InAppBillingManager {
    /**
     * is in-app billing initialized?
     */
    protected boolean isInitialized = false;
    /**
     * is the inventory (prices and purchases) received?
     */
    protected boolean isInventoryReceived = false;

    private IabHelper iabHelper;
    private OnBillingInitializationListener initializationListener;
    private OnBillingInventoryListener inventoryListener;
    private OnBillingPurchaseListener purchaseListener;
    /**
     * Request code of the last purchase flow.
     */
    private int purchaseRequestId = 0;

    private InAppBillingManager(Context context, OnBillingInitializationListener initializationListener,
                                OnBillingInventoryListener inventoryListener,
                                OnBillingPurchaseListener purchaseListener) {
        this.iabHelper = new IabHelper(context, null);
        this.initializationListener = initializationListener;
        this.inventoryListener = inventoryListener;
        this.purchaseListener = purchaseListener;
    }

    /**
     * Build the in-app billing manager.
     *
     * @param context                {@link Context} of the caller
     * @param initializationListener {@link OnBillingInitializationListener} to notify related event
     * @param inventoryListener      {@link OnBillingInventoryListener} to notify related event
     * @param purchaseListener       {@link OnBillingPurchaseListener} to notify related event
     * @return {@link InAppBillingManager}
     */
    public static InAppBillingManager buildBillingManager(Context context,
                                                          OnBillingInitializationListener initializationListener,
                                                          OnBillingInventoryListener inventoryListener,
                                                          OnBillingPurchaseListener purchaseListener) {
        return new InAppBillingManager(context, initializationListener, inventoryListener, purchaseListener);
    }

    /**
     * Connects to the billing service. The result goes to the initialization listener.
     */
    public void initialize() {
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (initializationListener != null) {
                    initializationListener.onInitialization(result.isSuccess());
                }
            }
        });
    }

    /**
     * Fetches the user's purchases and the prices of the given products. The result goes to the
     * inventory listener.
     *
     * @param productIds {@link List} of skus to price
     */
    public void fetchProducts(List<String> productIds) {
        iabHelper.queryInventoryAsync(true, productIds, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (inventoryListener == null) {
                    return;
                }
                if (result.isSuccess()) {
                    inventoryListener.onReceiveInventory(null, inv);
                } else {
                    inventoryListener.onReceiveInventoryFailed();
                }
            }
        });
    }

    /**
     * Activate purchase of product specified by it's sku. The result goes to the purchase
     * listener, with the source and initiator given here.
     *
     * @param activity        {@link Activity} that receives the purchase result
     * @param sku             {@link String} unique identifier of the item to buy
     * @param isSubscription  <code>true</code> for a subscription, <code>false</code> for an in-app product
     * @param source          {@link String} stats source, may be null
     * @param actionInitiator {@link EnumActionInitiator}, may be null
     */
    public void initiatePurchase(Activity activity, String sku, boolean isSubscription,
                                 final String source, final EnumActionInitiator actionInitiator) {
        purchaseRequestId++;
        iabHelper.launchPurchaseFlow(activity, sku,
                isSubscription ? IabHelper.ITEM_TYPE_SUBS : IabHelper.ITEM_TYPE_INAPP,
                purchaseRequestId, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        if (purchaseListener == null) {
                            return;
                        }
                        if (result.isSuccess()) {
                            purchaseListener.onPurchaseSuccess(info.getSku(),
                                    new PurchaseInfo(info.getOrderId(), info.getToken(), info.getSignature()),
                                    source, actionInitiator);
                        } else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED
                                || result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                            purchaseListener.onPurchaseUserCancel();
                        } else {
                            purchaseListener.onPurchaseFailed();
                        }
                    }
                }, "");
    }

    /**
     * Returns true only when the billing flow consumed the result. Otherwise the caller must pass
     * it on.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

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

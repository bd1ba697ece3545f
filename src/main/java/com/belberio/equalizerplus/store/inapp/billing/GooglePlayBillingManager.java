/*
 * Runs Google Play in-app billing through an IabHelper kept in a static field, wrapping each
 * asynchronous step in an adapter that forwards to a listener. The constructor creates the helper
 * with the license key, and initialize starts setup and reports to the initialization listener.
 * fetchProducts queries the inventory, with details, for the price ids of locked products.
 * initiatePurchase launches the purchase flow with a fresh request code, and handleActivityResult
 * passes the activity's result back to the helper.
 */
package com.belberio.equalizerplus.store.inapp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.IabHelper;
import com.belberio.equalizerplus.store.inapp.billing.googleplay.OnIABInventoryReceived;
import com.belberio.equalizerplus.store.inapp.billing.googleplay.OnIABPurchaseFinished;
import com.belberio.equalizerplus.store.inapp.billing.googleplay.OnIABSetupFinished;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.product.ProductPrice;
import com.belberio.sdk.libappli.stats.StatsParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Google PlayBillingManager: implementation of InAppBillingManager for Google Play.
 *
 */
public class GooglePlayBillingManager extends InAppBillingManager {

    /**
     * In-app billing helper.
     */
    public static IabHelper iABHelper = null;

    /**
     * Last activity passed to initiatePurchase, used only to rebuild the helper in
     * handleActivityResult.
     */
    private Activity activity = null;
    /**
     * ID use for in-app billing callback
     */
    private int baseRequestId = 0;
    private OnBillingInitializationListener initializationListener = null;
    private OnBillingInventoryListener inventoryListener = null;
    private OnBillingPurchaseListener purchaseListener = null;

    /**
     * Constructor.
     *
     * @param context              {@link android.content.Context} of the caller
     * @param initializationListener {@link OnBillingInitializationListener} to notify related event
     * @param inventoryListener    {@link OnBillingInventoryListener} to notify related event
     * @param purchaseListener     {@link OnBillingPurchaseListener} to notify related event
     */
    public GooglePlayBillingManager(Context context,
                                    OnBillingInitializationListener initializationListener, OnBillingInventoryListener inventoryListener,
                                    OnBillingPurchaseListener purchaseListener) {
        // InApp billing configuration
        iABHelper = new IabHelper(context, ApplicationConfig.googlePlayLicenseKey);

        iABHelper.enableDebugLogging(false);
        this.initializationListener = initializationListener;
        this.inventoryListener = inventoryListener;
        this.purchaseListener = purchaseListener;
    }

    @Override
    public void initialize() {
        iABHelper.startSetup(new OnIABSetupFinished(initializationListener));
    }

    @Override
    public void fetchProducts() {
        List<Product> products = ProductManager.getInstance().getProducts();
        // A list, so a price id found in two products is listed twice. Only locked products
        // contribute, each with every key of its price map.
        List<String> skus = new ArrayList<String>(
                products.size());
        for (Product tmpProduct : products) {
            if (tmpProduct.isUnlocked() == false) {
                Map<String, ProductPrice> prices = tmpProduct.getPrices();
                for (Map.Entry<String, ProductPrice> pricesEntry : prices.entrySet()) {
                    skus.add(pricesEntry.getKey());
                }
            }
        }
        // Any exception from starting the query is caught and dropped here, with no listener
        // notified by this method.
        try {
            iABHelper.queryInventoryAsync(true, skus,
                    new OnIABInventoryReceived(inventoryListener));
        } catch (Exception pTransactionFailed) {
            // Silent errors
        }
    }

    @Override
    public void initiatePurchase(String sku, StatsParams statsParams, Activity mActivity) {
        activity = mActivity;
        // Incremented before each launch, so successive purchase flows use request codes 1, 2, 3
        // and so on.
        baseRequestId++;
        try {
            // The activity itself is cast to the purchase listener. A caller must pass an activity
            // that implements OnBillingPurchaseListener, or the cast throws ClassCastException,
            // which the catch below only prints.
            iABHelper.launchPurchaseFlow(mActivity, sku, baseRequestId,
                    new OnIABPurchaseFinished((OnBillingPurchaseListener) mActivity, statsParams));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // If the static helper is null, it is rebuilt from the saved activity so the result still
        // reaches a helper; the rebuilt helper has not run startSetup.
        if (iABHelper == null) {
            iABHelper = new IabHelper(activity, ApplicationConfig.googlePlayLicenseKey);
            iABHelper.enableDebugLogging(false);
        }
        // Returns the helper's verdict: true means it consumed the result and the caller should
        // skip its own handling.
        return iABHelper.handleActivityResult(requestCode, resultCode, intent);
    }
}

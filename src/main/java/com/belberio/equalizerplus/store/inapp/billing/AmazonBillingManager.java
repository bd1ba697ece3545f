/*
 * Drives Amazon in-app purchasing through static PurchasingManager calls, with results delivered
 * to an AmazonBillingObserver that holds the three listeners. initialize registers the observer,
 * and fetchProducts requests item data for the price ids of every locked product. initiatePurchase
 * records the sku and stats params on the observer and then requests the purchase. Activity
 * results are never consumed, since this path reports through callbacks.
 */
package com.belberio.equalizerplus.store.inapp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.belberio.equalizerplus.store.inapp.billing.amazon.AmazonBillingObserver;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.product.ProductPrice;
import com.belberio.sdk.libappli.stats.StatsParams;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Amazon Billing Manager: implementation of InAppBillingManager for Amazon.
 *
 */
public class AmazonBillingManager extends InAppBillingManager {
    /**
     * Created once in the constructor with the listeners and shared by every request this manager
     * makes.
     */
    private AmazonBillingObserver amazonBillingObserver = null;

    /**
     * Constructor.
     *
     * @param context              {@link android.content.Context} of the caller
     * @param initializationListener {@link OnBillingInitializationListener} to notify related event
     * @param inventoryListener    {@link OnBillingInventoryListener} to notify related event
     * @param purchaseListener     {@link OnBillingPurchaseListener} to notify related event
     */
    public AmazonBillingManager(Context context, OnBillingInitializationListener initializationListener,
                                OnBillingInventoryListener inventoryListener,
                                OnBillingPurchaseListener purchaseListener) {
        amazonBillingObserver = new AmazonBillingObserver(context,
                initializationListener, inventoryListener, purchaseListener);
    }

    @Override
    public void initialize() {
        PurchasingManager.registerObserver(amazonBillingObserver);
    }

    @Override
    public void fetchProducts() {
        List<Product> products = ProductManager.getInstance().getProducts();
        // A set, so a price id shared by two products is requested once. Only locked products are
        // included, and each contributes every key of its price map.
        Set<String> skus = new HashSet<String>(products.size());
        for (Product tmpProduct : products) {
            if (tmpProduct.isUnlocked() == false) {
                Map<String, ProductPrice> prices = tmpProduct.getPrices();
                Set<Map.Entry<String, ProductPrice>> pricesEntries =
                        prices.entrySet();
                for (Map.Entry<String, ProductPrice> pricesEntry : pricesEntries) {
                    skus.add(pricesEntry.getKey());
                }
            }
        }

        // Skipped when every product is unlocked or has no prices, so no empty request is sent.
        if (skus.isEmpty() == false) {
            PurchasingManager.initiateItemDataRequest(skus);
        }
    }

    @Override
    public void initiatePurchase(String sku, StatsParams statsParams, Activity activity) {
        // Set first so the observer already holds this sku and its params when the purchase
        // callback arrives.
        amazonBillingObserver.setPurchaseInfo(sku, statsParams);
        PurchasingManager.initiatePurchaseRequest(sku);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Do nothing as every request is handled with callback in Amazon
        return false;
    }

}

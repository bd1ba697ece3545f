package com.belberio.sdk.libappli.store.inapp.billing;

import com.amazon.inapp.purchasing.Item;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.Inventory;
import com.belberio.sdk.libappli.store.inapp.billing.model.PurchaseInfo;

import java.util.Map;

/**
 * OnBillingInventoryListener: Callback to notify billing inventory events.
 */
public interface OnBillingInventoryListener {
    /**
     * The inventory could not be fetched.
     */
    void onReceiveInventoryFailed();

    /**
     * A product the user already bought.
     *
     * @param productId    {@link String} sku of the product
     * @param purchaseInfo {@link PurchaseInfo} receipt of the purchase
     */
    void onReceiveBoughtProduct(String productId, PurchaseInfo purchaseInfo);

    /**
     * The inventory has been fetched.
     *
     * @param amazonProducts    products of Amazon by sku, null on Google Play
     * @param purchaseInventory {@link Inventory} of Google Play, null on Amazon
     */
    void onReceiveInventory(Map<String, Item> amazonProducts, Inventory purchaseInventory);
}

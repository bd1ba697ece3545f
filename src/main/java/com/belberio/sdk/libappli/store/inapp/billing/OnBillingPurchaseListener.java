package com.belberio.sdk.libappli.store.inapp.billing;

import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.store.inapp.billing.model.PurchaseInfo;

/**
 * OnBillingPurchaseListener: Callback to notify billing purchase events.
 */
public interface OnBillingPurchaseListener {
    /**
     * When user has success to purchase a product.
     *
     * @param sku             {@link String} sku of the product bought
     * @param purchaseInfo    {@link PurchaseInfo} receipt of the purchase
     * @param source          {@link String} stats source given to initiatePurchase
     * @param actionInitiator {@link EnumActionInitiator} given to initiatePurchase
     */
    void onPurchaseSuccess(String sku, PurchaseInfo purchaseInfo, String source, EnumActionInitiator actionInitiator);

    /**
     * When user has failed to purchase a product.
     */
    void onPurchaseFailed();

    /**
     * When user has canceled purchase.
     */
    void onPurchaseUserCancel();
}

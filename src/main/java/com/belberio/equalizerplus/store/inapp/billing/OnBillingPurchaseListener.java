package com.belberio.equalizerplus.store.inapp.billing;

import com.belberio.equalizerplus.store.product.Product;
import com.belberio.sdk.libappli.stats.StatsParams;

/**
 * OnBillingPurchaseListener: Callback to notify billing purchase events.
 *
 */
public interface OnBillingPurchaseListener {
    /**
     * When user has success to purchase a product.
     *
     * @param product    {@link Product} that has been successfully purchased
     * @param statsParams {@link StatsParams}
     */
    void onPurchaseSuccess(Product product, StatsParams statsParams);

    /**
     * When user has failed to purchase a product.
     */
    void onPurchaseFailed();

    /**
     * When user has canceled purchase.
     */
    void onPurchaseUserCancel();
}

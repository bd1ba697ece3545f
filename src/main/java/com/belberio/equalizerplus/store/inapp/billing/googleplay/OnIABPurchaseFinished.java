/*
 * Handles the end of one Google Play purchase flow, using the listener and stats given at
 * construction. On success it looks up the product by the bought SKU and records the purchase with
 * the A/B test manager even when no product matches. It then notifies the cohort manager, unlocks
 * the product as bought, and hands it to the listener with the stats. A failure is reported either
 * as a user cancel or as a general failure.
 */
package com.belberio.equalizerplus.store.inapp.billing.googleplay;

import com.belberio.sdk.libappli.store.inapp.billing.googleplay.IabHelper;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.IabResult;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.Purchase;
import com.belberio.equalizerplus.cohorte.CohorteManager;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.store.inapp.billing.OnBillingPurchaseListener;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.testAB.TestABManager;
import com.belberio.sdk.libappli.stats.StatsParams;

public class OnIABPurchaseFinished implements IabHelper.OnIabPurchaseFinishedListener {

	private OnBillingPurchaseListener onPurchaseListener = null;
	private StatsParams statsParams = null;

	public OnIABPurchaseFinished(OnBillingPurchaseListener onPurchaseListener,
			StatsParams statsParams) {
		this.onPurchaseListener = onPurchaseListener;
		this.statsParams = statsParams;
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {

		if (result.isSuccess()) {

			String sku = info.getSku();

			ProductManager productManager = ProductManager.getInstance();
			Product product = productManager.getProductById(sku);

			TestABManager.getInstance().recordEventPurchase(sku);

			if (product != null) {
				CohorteManager cohorteManager = CohorteManager.getInstance();

				// Only the pack id sends the full-pack notice.
				if (product.getId().equals(ApplicationConfig.idProductPack))
					cohorteManager.notifyPurchaseFullPack();
				else
					cohorteManager.notifyPurchaseProductWithMoney();

				// Unlocks by the default id from getId, even when the bought SKU was a discount
				// id.
				productManager.unlockProduct(product.getId(),
						Product.ACQUIRED_KIND_BUY);

				if (onPurchaseListener != null) {
					onPurchaseListener.onPurchaseSuccess(product, statsParams);
				}
			}
		} else {

			// -1005: purchase canceled by the user
			if (result.getResponse() == -1005) {

				onPurchaseListener.onPurchaseUserCancel();

			} else {

				// Every response code other than -1005 counts as a failure.
				onPurchaseListener.onPurchaseFailed();

			}
		}
	}
}

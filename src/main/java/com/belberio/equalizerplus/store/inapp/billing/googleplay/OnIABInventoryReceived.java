/*
 * Handles the result of a Google Play inventory query. On success it copies store prices into each
 * product price entry the inventory has details for, unlocks every product the user already owns,
 * and then tells the inventory listener it succeeded. On failure it only reports failure. The
 * listener is called without a null check, so one must be supplied.
 */
package com.belberio.equalizerplus.store.inapp.billing.googleplay;

import com.belberio.sdk.libappli.store.inapp.billing.googleplay.IabHelper;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.IabResult;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.Inventory;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.Purchase;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.SkuDetails;
import android.util.Log;

import com.belberio.equalizerplus.cohorte.CohorteManager;
import com.belberio.equalizerplus.store.inapp.billing.OnBillingInventoryListener;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.product.ProductPrice;

import java.util.List;
import java.util.Map;

public class OnIABInventoryReceived implements IabHelper.QueryInventoryFinishedListener {

	private OnBillingInventoryListener inventoryListener = null;

	public OnIABInventoryReceived(OnBillingInventoryListener inventoryListener) {
		this.inventoryListener = inventoryListener;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {

		if (result.isSuccess()) {

			ProductManager productManager = ProductManager.getInstance();
			List<Product> products = productManager.getProducts();
			for (Product product : products) {
				Map<String, ProductPrice> prices = product.getPrices();
				for (Map.Entry<String, ProductPrice> entry : prices.entrySet()) {
					// Discount ids are looked up along with default ids, so each matching SKU's
					// store price replaces the configured one.
					SkuDetails details = inv.getSkuDetails(entry.getKey());
					if (details != null) {
						product.setPriceForId(entry.getKey(),
								details.getPrice());
					}
				}
			}

			// This runs before the listener hears of success, so owned products are already
			// unlocked when it reacts.
			checkUserPurchases(inv, productManager);

			inventoryListener.onReceiveInventory(true);
		} else {
			inventoryListener.onReceiveInventory(false);
		}
	}

	private void checkUserPurchases(Inventory inv, ProductManager productManager) {

		Log.d("INVENTORY", "checkUserPurchases");

		// Purchases whose SKU is null or matches no product are skipped.
		List<Purchase> purchases = inv.getAllPurchases();

		CohorteManager.getInstance();

		for (Purchase purchase : purchases) {

			String sku = purchase.getSku();

			if (sku != null) {

				Product product = productManager.getProductById(sku);

				if (product != null) {
					// Passes the owned SKU along with the product instead of unlocking by the
					// product's own id.
					productManager.unlockProduct(product, sku,
							Product.ACQUIRED_KIND_BUY);
				}
			}
		}
	}
}

/*
 * Receives the Amazon purchasing SDK callbacks and turns them into calls on the app's billing
 * listeners. SDK availability is reported as a successful initialization. Item data fills in the
 * product prices held by the ProductManager singleton. A successful or already-entitled purchase
 * marks the matching product as bought, records it with the A/B test and cohort managers, and
 * reports it. setPurchaseInfo should be called before a purchase is sent, so its fallback id and
 * stats are ready when the response arrives; every listener use here checks for null first.
 */
package com.belberio.equalizerplus.store.inapp.billing.amazon;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.belberio.equalizerplus.cohorte.CohorteManager;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.store.inapp.billing.OnBillingInitializationListener;
import com.belberio.equalizerplus.store.inapp.billing.OnBillingInventoryListener;
import com.belberio.equalizerplus.store.inapp.billing.OnBillingPurchaseListener;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.product.ProductPrice;
import com.belberio.equalizerplus.testAB.TestABManager;
import com.belberio.sdk.libappli.stats.StatsParams;

import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AmazonBillingObserver extends BasePurchasingObserver {

	private OnBillingInitializationListener initializationListener = null;
	private OnBillingInventoryListener inventoryListener = null;
	private OnBillingPurchaseListener purchaseListener = null;

	/**
	 * Fallback product id for a purchase response with no receipt, plus the stats passed on with a
	 * success; both come from setPurchaseInfo and stay set until it is called again.
	 */
	private String purchaseId = null;
	private StatsParams statsParams = null;

	public AmazonBillingObserver(Context context,
			OnBillingInitializationListener initializationListener,
			OnBillingInventoryListener inventoryListener,
			OnBillingPurchaseListener purchaseListener) {
		super(context);
		this.initializationListener = initializationListener;
		this.inventoryListener = inventoryListener;
		this.purchaseListener = purchaseListener;
	}

	public void setPurchaseInfo(String id, StatsParams statsParams) {
		this.purchaseId = id;
		this.statsParams = statsParams;
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		// Reports success whatever the sandbox flag is; this callback has no failing path.
		if (initializationListener != null)
			initializationListener.onInitialization(true);
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {

	}

	@Override
	public void onPurchaseUpdatesResponse(
			PurchaseUpdatesResponse purchaseUpdatesResponse) {

	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {

		// Store items keyed by SKU, matched below against each product's price ids.
		Map<String, Item> mapItems = itemDataResponse.getItemData();

		if (mapItems != null && mapItems.size() > 0) {

			List<Product> products = ProductManager.getInstance().getProducts();

			// The suffix is built once per response from the default locale's currency; with a US
			// locale it is " $", so a store price string P is stored as P + " $".
			String symbol = " "
					+ Currency.getInstance(Locale.getDefault()).getSymbol();
			for (Product product : products) {
				Map<String, ProductPrice> prices = product.getPrices();
				// Both default and discount ids are looked up, and ids the store did not return
				// keep their previous price.
				for (Map.Entry<String, ProductPrice> entry : prices.entrySet()) {
					Item details = mapItems.get(entry.getKey());
					if (details != null) {
						product.setPriceForId(entry.getKey(), details.getPrice()
								+ symbol);
					}
				}
			}

			// Success is reported whenever the store returned at least one item, even if none
			// matched a product.
			if (inventoryListener != null) {
				inventoryListener.onReceiveInventory(true);
			}
		} else {
			if (inventoryListener != null)
				inventoryListener.onReceiveInventory(false);
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {

		if (purchaseResponse != null) {

			// ALREADY_ENTITLED is handled like a new purchase, so the product is unlocked again
			// and success is reported.
			if (purchaseResponse.getPurchaseRequestStatus().equals(
					PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
					|| purchaseResponse
							.getPurchaseRequestStatus()
							.equals(PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED)) {

				Product productPurchased = null;
				Receipt receipt = purchaseResponse.getReceipt();
				ProductManager productManager = ProductManager.getInstance();

				// The receipt SKU takes priority, and purchaseId is used only when the response
				// has no receipt.
				if (receipt != null) {

					String sku = receipt.getSku();
					productPurchased = productManager.getProductById(sku);

					TestABManager.getInstance().recordEventPurchase(sku);

				} else if (purchaseId != null) {
					productPurchased = productManager.getProductById(purchaseId);

					TestABManager.getInstance().recordEventPurchase(purchaseId);
				}
				// When no product matches, the listener hears neither success nor failure.
				if (productPurchased != null) {

					CohorteManager cohorteManager = CohorteManager
							.getInstance();

					// Only the pack id sends the full-pack notice; any other product counts as a
					// single paid purchase.
					if (productPurchased.getId().equals(
							ApplicationConfig.idProductPack))
						cohorteManager.notifyPurchaseFullPack();
					else
						cohorteManager.notifyPurchaseProductWithMoney();

					productManager.unlockProduct(productPurchased.getId(),
							Product.ACQUIRED_KIND_BUY);

					if (purchaseListener != null) {
						purchaseListener.onPurchaseSuccess(productPurchased,
								statsParams);
					}
				}
			} else {
				// Any other status is reported as a failure, while a null response reports nothing
				// at all.
				if (purchaseListener != null) {
					purchaseListener.onPurchaseFailed();
				}
			}
		}
	}
}

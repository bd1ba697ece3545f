/*
 * Stand-in for the Amazon In-App Purchasing SDK v1 (not served here). Only the members the
 * app calls. It answers unpaid: no catalog, every purchase fails, no entitlement.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Set;

public final class PurchasingManager {
    private static BasePurchasingObserver observer;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private PurchasingManager() {
    }

    /** Registers the observer; the SDK then tells it that it is available (not sandbox). */
    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasingObserver.onSdkAvailable(false);
            }
        });
    }

    /** Asks the data of the given skus; none is on sale, so the answer holds no item. */
    public static String initiateItemDataRequest(Set<String> skus) {
        final BasePurchasingObserver target = observer;
        final String requestId = Long.toString(System.nanoTime());
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onItemDataResponse(new ItemDataResponse(requestId, new HashMap<String, Item>()));
                }
            });
        }
        return requestId;
    }

    /** Asks to buy a sku; the purchase fails, no receipt. */
    public static String initiatePurchaseRequest(String sku) {
        final BasePurchasingObserver target = observer;
        final String requestId = Long.toString(System.nanoTime());
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onPurchaseResponse(new PurchaseResponse(requestId,
                            PurchaseResponse.PurchaseRequestStatus.FAILED, null));
                }
            });
        }
        return requestId;
    }
}

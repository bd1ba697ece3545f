/*
 * Runs InAppBillingManager against PlayBillingService, whose ownedSkus set decides what the
 * account owns. A Recorder serves as all three listeners and records each callback. startBilling
 * builds the manager on a fresh activity, initializes it, requests two products and polls the main
 * looper until the inventory, or its failure, arrives. Tests then check the reported inventory and
 * that initiatePurchase reports a failure with nothing bought, whether the sku is unowned or
 * owned. tearDown clears ownedSkus because the service instance is shared across tests.
 */
package com.belberio.sdk.libappli.store.inapp.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.android.vending.billing.PlayBillingService;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.Inventory;
import com.belberio.sdk.libappli.store.inapp.billing.model.PurchaseInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The billing manager on the Play billing stand-in: it sets up, the inventory holds no purchase,
 * a purchase fails and unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InAppBillingManagerTest {

    /** Records what the manager reports, as MainService does. */
    private static class Recorder implements OnBillingInitializationListener, OnBillingInventoryListener,
            OnBillingPurchaseListener {
        /**
         * Stays null until onInitialization reports, so a test can tell "not told" apart from
         * false.
         */
        Boolean initialized;
        Inventory inventory;
        boolean inventoryFailed;
        /**
         * Filled by both onReceiveBoughtProduct and onPurchaseSuccess, so an empty list means
         * neither one fired.
         */
        List<String> bought = new ArrayList<String>();
        int failed;
        int canceled;

        public void onInitialization(boolean isReady) { initialized = isReady; }
        public void onReceiveInventoryFailed() { inventoryFailed = true; }
        public void onReceiveBoughtProduct(String productId, PurchaseInfo purchaseInfo) { bought.add(productId); }
        public void onReceiveInventory(Map<String, Item> amazonProducts, Inventory purchaseInventory) { inventory = purchaseInventory; }
        public void onPurchaseSuccess(String sku, PurchaseInfo info, String source, EnumActionInitiator initiator) { bought.add(sku); }
        public void onPurchaseFailed() { failed++; }
        public void onPurchaseUserCancel() { canceled++; }
    }

    @After
    public void tearDown() {
        // Emptied so that a sku owned in one test does not appear in the next test's inventory.
        PlayBillingService.getInstance().ownedSkus.clear();
    }

    private InAppBillingManager startBilling(Recorder recorder) throws InterruptedException {
        InAppBillingManager manager = InAppBillingManager.buildBillingManager(
                Robolectric.setupActivity(Activity.class), recorder, recorder, recorder);
        manager.initialize();
        manager.fetchProducts(Arrays.asList("pack", "fade"));
        // Polls at most 200 times with 10 ms sleeps, about two seconds. Each pass idles the main
        // looper so posted callbacks run, and the loop stops as soon as the inventory or its
        // failure arrives.
        for (int i = 0; i < 200 && recorder.inventory == null && !recorder.inventoryFailed; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return manager;
    }

    @Test
    public void unpaidAccountOwnsNothingAndCannotBuy() throws Exception {
        Recorder recorder = new Recorder();
        InAppBillingManager manager = startBilling(recorder);

        // Checks that initialization reported TRUE, not merely that it reported.
        assertEquals(Boolean.TRUE, recorder.initialized);
        assertNotNull(recorder.inventory);
        assertTrue(recorder.inventory.getAllPurchases().isEmpty());
        // The service returns no details for "pack", so the inventory has none.
        assertNull(recorder.inventory.getSkuDetails("pack"));

        Activity store = Robolectric.setupActivity(Activity.class);
        manager.initiatePurchase(store, "pack", false, null, null);
        // Idling lets the posted purchase result reach the recorder before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, recorder.failed);
        assertTrue(recorder.bought.isEmpty());
        // No purchase flow is pending: an activity result is not the billing's.
        assertFalse(manager.handleActivityResult(1, Activity.RESULT_OK, null));
    }

    @Test
    public void ownedSkuIsInInventoryButNotBoughtAgain() throws Exception {
        PlayBillingService.getInstance().ownedSkus.add("pack");
        Recorder recorder = new Recorder();
        InAppBillingManager manager = startBilling(recorder);

        // An owned sku shows up as the inventory's single purchase.
        assertEquals(1, recorder.inventory.getAllPurchases().size());
        assertEquals("pack", recorder.inventory.getAllPurchases().get(0).getSku());

        manager.initiatePurchase(Robolectric.setupActivity(Activity.class), "pack", false, null, null);
        // The assert follows without idling the main looper, so the failure for an owned sku must
        // be reported during the call itself.
        assertEquals(1, recorder.failed);
        assertTrue(recorder.bought.isEmpty());
    }
}

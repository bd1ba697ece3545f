/*
 * Checks which products unlock from the billing state and from the saved product state. The
 * billing stub's ownedSkus set controls what the inventory reports. The first test owns the full
 * pack, waits for the inventory, then restarts the app with an empty set, so any unlock after the
 * restart must come from the saved state. The second test writes a hand-made saved state under
 * ProductManager.SERIALIZATION_ID before start and expects every product to stay locked.
 */
package com.belberio.equalizerplus.store.product;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.equalizer.ui.PresetSavingAlertDialog;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.service.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Products unlock only when the billing service says they are paid, and the unlock is kept
 * across restarts; a saved state that wasn't written by the app unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductManagerTest {

    private AppStart app = new AppStart();

    @After
    public void stop() {
        app.stop();
        // ownedSkus belongs to the billing stub's singleton, so it would carry into the next test
        // if it were not cleared.
        PlayBillingService.getInstance().ownedSkus.clear();
    }

    private MainActivity startAndWaitForInventory() throws InterruptedException {
        MainActivity main = app.start();
        // Waits up to 200 × 20 ms for the billing inventory; a timeout does not fail here, only
        // the later assertions.
        for (int i = 0; i < 200 && !MainService.instance.getInAppBillingManager().isInventoryReceived(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    @Test
    public void paidPackUnlocksTheProductsWhichStayUnlockedAfterARestart() throws Exception {
        // Only the full pack SKU is owned, yet the preset saver and the visualizer must unlock, so
        // owning the pack unlocks the products in it.
        PlayBillingService.getInstance().ownedSkus.add(ApplicationConfig.idProductFullPack);
        startAndWaitForInventory();
        assertTrue(ProductManager.getInstance().isProductUnlocked(ApplicationConfig.idProductPresetSaver));
        assertTrue(ProductManager.getInstance().isProductUnlocked(ApplicationConfig.idProductVisualizer));

        app.stop();
        // With the owned set empty, billing reports nothing after the restart, so the full pack
        // can stay unlocked only through the saved state.
        PlayBillingService.getInstance().ownedSkus.clear();
        // A new AppStart is needed because the previous one was stopped.
        app = new AppStart();
        MainActivity main = startAndWaitForInventory();

        assertTrue(ProductManager.getInstance().isProductUnlocked(ApplicationConfig.idProductFullPack));
        // The unlocked preset saver saves at once instead of opening the store
        main.findViewById(R.id.buttonEqualizerSavePreset).performClick();
        // The saving dialog opens instead of the store, which shows the button took its unlocked
        // path.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PresetSavingAlertDialog);
    }

    @Test
    public void unpaidAccountOrAForgedSaveUnlocksNothing() throws Exception {
        // The JSON has the saved-state shape (timeSave, and products with id, acquiredKind and
        // hash), but its hash is the MD5 of a string the test chose, not one the app computed.
        JSONObject forged = new JSONObject().put("timeSave", 1L).put("products", new JSONArray().put(
                new JSONObject().put("id", ApplicationConfig.idProductFullPack).put("acquiredKind", "buy")
                        .put("hash", CryptoUtils.MD5("forged"))));
        // commit writes synchronously before the app starts, so the ProductManager finds this
        // value when it loads.
        RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationConfig.packageName, Context.MODE_PRIVATE)
                .edit().putString(ProductManager.SERIALIZATION_ID, forged.toString()).commit();

        startAndWaitForInventory();

        // With no SKU owned, every product must be locked; the product id is the failure message,
        // so a failure names the product.
        for (Product product : ProductManager.getInstance().getProducts()) {
            assertFalse(product.getId(), product.isUnlocked());
        }
    }
}

/*
 * Drives the store screen the way a user reaches it: the app starts, the test waits for the
 * promotion discount and the billing inventory, then taps the locked preset saver button and
 * builds a StoreActivity from the intent that tap started. The promotion stub starts with the 50%
 * discount. One test keeps it and checks the prices, the dialog for the refused purchase and that
 * back leads to RewardedActionActivity. The other clears it, then checks the plain price layout
 * and that the dual screen product is absent. The app and the stub are stopped after each test.
 */
package com.belberio.equalizerplus.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.service.MainService;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.ui.RewardedActionActivity;
import com.belberio.stubs.server.PromotionServer;


import java.util.Objects;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The store from a locked feature: the pack offer at the promotion server's discount, a refused
 * purchase, and cancel to the rewarded actions.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppStart.
     */
    private final AppStart app = new AppStart();
    private PromotionServer promotionServer;

    @Before
    public void startPromotionServer() throws Exception {
        // The stub starts with the 50% discount id, so the default offer is discounted; the
        // no-promotion test clears it before it opens the store.
        promotionServer = PromotionServer.start(ApplicationConfig.idProductFullPack50Discount);
        ApplicationConfig.promotionServerUrl = promotionServer.getBaseUrl();
    }

    @After
    public void stop() {
        app.stop();
        promotionServer.stop();
    }

    /** Starts the app, waits for the promotion and the billing inventory, taps the locked preset saver. */
    private StoreActivity openFromLockedFeature(String promotion) throws Exception {
        MainActivity main = app.start();
        // Waits up to 200 × 20 ms (about 4 s) until the manager's discount equals the expected one
        // and the billing inventory has arrived; Objects.equals lets a null promotion match a null
        // discount. A timeout does not fail here, only the later assertions.
        for (int i = 0; i < 200 && !(Objects.equals(promotion, ApiPromotionStoreManager.getInstance().getDiscount())
                && MainService.instance.getInAppBillingManager().isInventoryReceived()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // While the preset saver is locked, this tap starts the store instead of saving; the
        // captured intent is then used to build the store activity.
        main.findViewById(R.id.buttonEqualizerSavePreset).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
    }

    @Test
    public void lockedPresetSaverOpensTheDiscountedPackWhosePurchaseIsRefused() throws Exception {
        StoreActivity store = openFromLockedFeature(ApplicationConfig.idProductFullPack50Discount);

        // With the discount, the normal price field shows packPrice and the discount field shows
        // packPriceDiscount50.
        assertEquals(ApplicationConfig.packPrice, text(store, R.id.store_normal_price));
        assertEquals(ApplicationConfig.packPriceDiscount50, text(store, R.id.store_discount_price));
        assertEquals("-50%", text(store, R.id.store_discount));

        store.findViewById(R.id.store_get_it_button).performClick();
        // Idles the main looper so the billing flow's posted result runs before the test looks for
        // the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(store.getString(R.string.error_billing_transaction_failed),
                shadowOf(dialog).getMessage().toString());
        // The refused purchase must unlock neither the pack nor the preset saver that led to the
        // store.
        assertFalse(ProductManager.getInstance().isProductUnlocked(ApplicationConfig.idProductFullPack));
        assertFalse(ProductManager.getInstance().isProductUnlocked(ApplicationConfig.idProductPresetSaver));

        // A back press from the store both starts the rewarded actions screen and finishes the
        // store.
        store.onBackPressed();
        assertEquals(RewardedActionActivity.class.getName(),
                shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        assertTrue(store.isFinishing());
    }

    @Test
    public void withoutPromotionThePackShowsItsConfiguredPriceAndNoDiscount() throws Exception {
        // Cleared before the store opens, so the manager's first update gets null, and
        // openFromLockedFeature(null) waits for that null.
        promotionServer.setDiscount(null);
        StoreActivity store = openFromLockedFeature(null);

        // Without a discount, packPrice moves into the discount price field. The normal price is
        // INVISIBLE, so it still takes its space, and the discount badge container is GONE, so it
        // takes no space.
        assertEquals(ApplicationConfig.packPrice, text(store, R.id.store_discount_price));
        assertEquals(View.INVISIBLE, store.findViewById(R.id.store_normal_price).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.store_discount_container).getVisibility());

        // no Wi-Fi display here: the dual screen isn't sold, and the pack's features don't name it
        assertNull(ProductManager.getInstance().getProductById(ApplicationConfig.idProductDualscreen));
        // Every child of the feature list is read as a TextView, and none may carry the dual
        // screen product's name.
        ViewGroup features = (ViewGroup) store.findViewById(R.id.store_functionality_list);
        for (int i = 0; i < features.getChildCount(); i++) {
            assertNotEquals(store.getString(R.string.product_dualscreen), ((TextView) features.getChildAt(i)).getText().toString());
        }
    }

    /**
     * Returns the displayed text of the store's TextView with the given id.
     */
    private static String text(StoreActivity store, int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }
}

/*
 * Checks the gift card page of the settings against a local stub server. Before each test the stub
 * is started and the app's gift card URL is pointed at it; after each test both the app and the
 * stub are stopped. One test walks from the main screen to the page and sends an empty code, then
 * a typed one. The other test feeds the page's success handler directly. Each message is checked
 * on the latest alert dialog, which is then dismissed and reset so the next check sees a new one.
 */
package com.belberio.equalizerplus.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.settings.newversion.SettingsActivity;
import com.belberio.equalizerplus.store.product.CryptoUtils;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.stubs.server.GiftCardServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The gift card page of the settings: an empty code is refused at once, a typed code goes to
 * the gift card server, which refuses it, and the user is told; nothing unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardFragmentTest {

    private final AppStart app = new AppStart();
    private GiftCardServer giftCardServer;
    private SettingsActivity settings;

    @Before
    public void startGiftCardServer() throws Exception {
        giftCardServer = GiftCardServer.start();
        // The static URL is replaced so that requests go to the stub; it must be set before the
        // page sends anything.
        ApplicationConfig.giftCardServerUrl = giftCardServer.getBaseUrl();
    }

    @After
    public void stop() {
        // Both are stopped even when a test fails.
        app.stop();
        giftCardServer.stop();
    }

    /** From the main screen: settings, then the gift card item, last of the list. */
    private GiftCardFragment openGiftCardPage() {
        MainActivity main = app.start();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The settings activity is built from the intent the menu click started, so it receives
        // the same extras.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.settingsListView);
        // The gift card item is the last row; its view is built and clicked the way a tap would do
        // it.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals(GiftCardFragment.class, page.getClass());
        return (GiftCardFragment) page;
    }

    @Test
    public void codeFromTheSettingsIsRefusedByTheServerAndTheUserIsTold() throws Exception {
        GiftCardFragment page = openGiftCardPage();

        page.getView().findViewById(R.id.giftCardtSendButton).performClick();
        assertMessage(settings.getString(R.string.giftcard_no_code));

        ((EditText) page.getView().findViewById(R.id.giftCardCodeEditText)).setText("ABCD-1234");
        page.getView().findViewById(R.id.giftCardtSendButton).performClick();
        AlertDialog answer = null;
        // The send runs asynchronously. The loop waits up to 200 rounds of 20 ms, about 4 seconds,
        // idling the main looper so that the server's answer can show its dialog.
        for (int i = 0; i < 200 && (answer = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer);
        assertMessage(settings.getString(R.string.giftcard_invalid_code));
        // A refused code must leave every product locked.
        for (Product product : ProductManager.getInstance().getProducts()) {
            assertFalse(product.isUnlocked());
        }
    }

    @Test
    public void answerWhoseHashIsNotForThisDeviceUnlocksNothing() throws Exception {
        GiftCardFragment page = openGiftCardPage();

        // Calls the success handler directly, without the server, with a hash computed from the
        // product key alone.
        page.onRequestSuccess(new JSONObject().put("key", ApplicationConfig.idProductFullPack)
                .put("hash", CryptoUtils.MD5(ApplicationConfig.idProductFullPack)));

        assertMessage(settings.getString(R.string.giftcard_invalid_code));
        assertFalse(ProductManager.getInstance().isProductUnlocked(ApplicationConfig.idProductFullPack));
    }

    private static void assertMessage(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // Reset clears the latest dialog, so the next check or wait loop cannot find this one
        // again.
        ShadowAlertDialog.reset();
    }
}

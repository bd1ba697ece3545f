/*
 * Runs the promotion and gift card stub servers around each test and points ApplicationConfig's
 * static URLs at them, so the code under test talks to these local stubs. The discount test sets
 * the promotion server's answer, calls updateCurrentDiscount and reads the manager's stored
 * discount back, twice, to show that a second answer overwrites the first. The gift card test
 * queues a NetworkRequestGiftCard on NetworkRequestManager and polls the main looper until the
 * request's listener records an error code. The servers start in @Before and stop in @After, so
 * each test gets fresh stubs.
 */
package com.belberio.equalizerplus.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belberio.equalizerplus.communication.internet.request.NetworkRequestListener;
import com.belberio.equalizerplus.communication.internet.request.NetworkRequestManager;
import com.belberio.equalizerplus.communication.internet.request.requests.NetworkRequestGiftCard;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.sdk.utils.device.DeviceInformation;
import com.belberio.stubs.server.GiftCardServer;
import com.belberio.stubs.server.PromotionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The store asks the promotion server for the current discount, and the gift card screen sends
 * codes to the gift card server; both at the addresses of ApplicationConfig.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PromotionAndGiftCardServerTest {

    private PromotionServer promotionServer;
    private GiftCardServer giftCardServer;

    @Before
    public void startServers() throws Exception {
        // Starting with null means the stub offers no discount until a test sets one.
        promotionServer = PromotionServer.start(null);
        giftCardServer = GiftCardServer.start();
        // These config fields are static, so they are set only after the stubs run, and each test
        // assigns them again for its own servers.
        ApplicationConfig.promotionServerUrl = promotionServer.getBaseUrl();
        ApplicationConfig.giftCardServerUrl = giftCardServer.getBaseUrl();
    }

    @After
    public void stopServers() {
        promotionServer.stop();
        giftCardServer.stop();
    }

    @Test
    public void discountComesFromThePromotionServerAndANewAnswerReplacesIt() {
        ApiPromotionStoreManager manager = ApiPromotionStoreManager.getInstance();

        // The discount is read straight after updateCurrentDiscount with no looper idling or
        // waiting, so this test depends on the update finishing inside that call.
        promotionServer.setDiscount(ApplicationConfig.idProductFullPack50Discount);
        manager.updateCurrentDiscount();
        assertEquals(ApplicationConfig.idProductFullPack50Discount, manager.getDiscount());

        // A null answer must clear the stored discount: the manager has to replace the old value,
        // not keep it.
        promotionServer.setDiscount(null);
        manager.updateCurrentDiscount();
        assertNull(manager.getDiscount());
    }

    @Test
    public void refusedGiftCardReachesTheListenerAsInvalidCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceInformation.setContext(activity.getApplicationContext());
        // A one-element array lets the anonymous listener write the result; -1 means no callback
        // yet, 0 means success, any other value is the error code.
        final int[] error = { -1 };
        NetworkRequestGiftCard request = new NetworkRequestGiftCard(activity, "ABCD-1234");
        request.setRequestListener(new NetworkRequestListener() {
            @Override
            public void onRequestError(int errorCode, String message) {
                error[0] = errorCode;
            }

            @Override
            public void onRequestSuccess(Object data) {
                error[0] = 0;
            }
        });

        NetworkRequestManager manager = NetworkRequestManager.getInstance();
        // init runs before addRequest, and runPendingRequest then starts the queued request.
        manager.init(activity);
        manager.addRequest(request);
        manager.runPendingRequest();
        // Polls at most 100 times, 50 ms apart (about 5 s), idling the main looper each time so
        // callbacks posted there run; it stops as soon as the listener changes error[0].
        for (int i = 0; i < 100 && error[0] == -1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // If the loop times out, error[0] is still -1 and this assertion fails.
        assertEquals(7, error[0]);
    }
}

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
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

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

    private HttpServer server;
    private volatile String discountAnswer;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/" + ApiPromotionStoreManager.URL_DISCOUNT, exchange -> {
            byte[] body = discountAnswer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The gift card server refuses every code as already used
        server.createContext("/" + NetworkRequestGiftCard.URL_GIFT_CARD, exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ApplicationConfig.promotionServerUrl = base;
        ApplicationConfig.giftCardServerUrl = base;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void discountComesFromThePromotionServerAndANewAnswerReplacesIt() {
        ApiPromotionStoreManager manager = ApiPromotionStoreManager.getInstance();

        discountAnswer = "{\"discount\":\"" + ApplicationConfig.idProductFullPack50Discount + "\"}";
        manager.updateCurrentDiscount();
        assertEquals(ApplicationConfig.idProductFullPack50Discount, manager.getDiscount());

        discountAnswer = "{\"discount\":\"\"}";
        manager.updateCurrentDiscount();
        assertNull(manager.getDiscount());
    }

    @Test
    public void refusedGiftCardReachesTheListenerAsCodeAlreadyUsed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceInformation.setContext(activity.getApplicationContext());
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
        manager.init(activity);
        manager.addRequest(request);
        manager.runPendingRequest();
        for (int i = 0; i < 100 && error[0] == -1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(6, error[0]);
    }
}

/*
 * Starts the whole app against a local Parse server object that answers the fetchAd cloud
 * function. It follows the ad from the main screen into the SDK's SplashActivity and on to its
 * click. setUp points ApplicationConfig at that server, resets Parse's event queue and marks the
 * tutorial as seen. tearDown stops the app, releases the managers it started and restores the
 * server URL. The first test also waits for the interstitial events Parse sends from a background
 * thread. The second test builds ads straight from AdsFactory maps and checks which screen each
 * type opens.
 */
package com.belberio.equalizerplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.tutorial.TutorialManager;
import com.belberio.sdk.libappli.R;
import com.belberio.equalizerplus.giftcard.GiftCardFragment;
import com.belberio.equalizerplus.settings.newversion.SettingsActivity;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.sdk.libappli.ads.AdsFactory;
import com.belberio.sdk.libappli.ads.SplashActivity;
import com.parse.Parse;
import com.parse.server.ParseServerStandIn;

import org.json.JSONObject;
import com.belberio.sdk.libappli.actiontracker.TrackerActionManager;
import com.belberio.sdk.libappli.stats.StatsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * At the start, the app asks Parse's cloud function fetchAd for an ad; the ad shows in the SDK's
 * SplashActivity and its action runs on a click.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final AppStart app = new AppStart();
    private ParseServerStandIn server;
    private String defaultServerUrl;

    @Before
    public void setUp() throws Exception {
        server = new ParseServerStandIn();
        // The default URL is kept so tearDown can put the static field back; later tests in the
        // same JVM would otherwise point at a stopped server.
        defaultServerUrl = ApplicationConfig.parseServerUrl;
        ApplicationConfig.parseServerUrl = server.getUrl();
        // Parse sends its queued requests (events) only with ACCESS_NETWORK_STATE, which Android
        // grants at install as the manifest declares it: granted, Parse makes its queue again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // The static queue is cleared by reflection so Parse builds it again, this time with the
        // permission that was just granted.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        // The user has seen the tutorial, which the first start shows instead of an ad.
        RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationConfig.packageName, Context.MODE_PRIVATE)
                .edit().putString("TutorialManager", "{\"needToDisplayTutorialGeneral\":false}").commit();
        // Releasing the singleton makes it read the tutorial state just written, not a state
        // cached by an earlier test.
        TutorialManager.getInstance().release();
    }

    @After
    public void tearDown() {
        app.stop();
        // The app leaves these started; the next test starts its own.
        StatsManager.getInstance().release();
        TrackerActionManager.getInstance().release();
        ApplicationConfig.parseServerUrl = defaultServerUrl;
        server.stop();
    }

    /**
     * A 4x4 RGB image encoded as PNG gives the ad a real picture for the splash to decode.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Waits for the main screen to open the next activity. */
    private static Intent nextStarted(MainActivity main) {
        // Up to 200 rounds with a 50 ms sleep each, about ten seconds in all. Each round runs the
        // main looper, because the ad's answer comes from another thread, and then checks for a
        // started activity. null means nothing was started in time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    @Test
    public void adFromTheServerShowsAndItsUrlOpensOnClick() throws Exception {
        server.putFile("ad.png", png());
        // An ad of type 1 with a URL, a background colour and a portrait picture. The picture's
        // URL points back at the PNG just put on the server.
        server.setAd("{\"type\":1,\"id\":\"ad1\",\"priority\":1,\"background_color\":\"#336699\","
                + "\"url\":\"http://example.com/offer\","
                + "\"picture_portrait\":{\"__type\":\"File\",\"name\":\"ad.png\",\"url\":\"" + server.fileUrl("ad.png") + "\"}}");

        MainActivity main = app.start();
        Intent splashIntent = nextStarted(main);
        assertNotNull("no ad shown", splashIntent);
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // The body of the first fetchAd request is JSON, and it carries the platform parameter.
        JSONObject params = server.requests("functions/fetchAd").get(0).json();
        assertEquals("android", params.getString("platform"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        ImageView image = (ImageView) splash.findViewById(R.id.imageViewInterEdjing);
        View background = splash.findViewById(R.id.backgroundInterEdjing);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // "#336699" at full alpha is 0xFF336699, so the colour string reaches the background view
        // unchanged.
        assertEquals(0xFF336699, ((ColorDrawable) background.getBackground()).getColor());

        // A single click on the background both finishes the splash and starts a VIEW intent on
        // the ad's URL.
        background.performClick();
        assertTrue(splash.isFinishing());
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.com/offer", open.getDataString());

        // The display and the click are counted, with the ad's id
        for (int i = 0; i < 200 && server.requests("events/interstitiel").size() < 2; i++) {
            Thread.sleep(50);
        }
        List<ParseServerStandIn.Request> events = server.requests("events/interstitiel");
        assertEquals(2, events.size());
        // The event's fields sit under "dimensions": EventId names the event kind and SplashId the
        // ad it belongs to.
        JSONObject click = events.get(1).json().getJSONObject("dimensions");
        assertEquals("click", click.getString("EventId"));
        assertEquals("ad1", click.getString("SplashId"));
    }

    @Test
    public void storeAndServiceAdsOpenTheirScreensOnClick() {
        MainActivity main = app.start();
        // Drains the started-activity queue, so the next getNextStartedActivity call returns only
        // what onAction starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        Map<String, Object> raw = new HashMap<String, Object>();
        raw.put("type", 2);
        raw.put("id", "ad2");
        raw.put("store_item_id", ApplicationConfig.idProductBassBooster);
        // Type 2 is a store ad: its action opens StoreActivity with the product id, the ad id as
        // splashId, and doAction set.
        AdsFactory.createAd(raw).onAction(main, null);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(ApplicationConfig.idProductBassBooster, store.getStringExtra("productId"));
        assertEquals("ad2", store.getStringExtra("splashId"));
        assertTrue(store.getBooleanExtra("doAction", false));

        // The same map with type 3 and a service_id becomes a service ad; the gift-card service
        // opens the settings screen on GiftCardFragment.
        raw.put("type", 3);
        raw.put("service_id", "gift-card");
        AdsFactory.createAd(raw).onAction(main, null);
        Intent giftCard = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), giftCard.getComponent().getClassName());
        assertEquals(GiftCardFragment.class.getName(), giftCard.getStringExtra(SettingsActivity.FRAGMENT_TO_OPEN));
    }
}

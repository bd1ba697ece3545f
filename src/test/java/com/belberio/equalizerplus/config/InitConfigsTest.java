package com.belberio.equalizerplus.config;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belberio.equalizerplus.InitializationThread;
import com.belberio.equalizerplus.ads.EqualizerAdsManager;
import com.belberio.sdk.libappli.ads.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start registers the application's configuration: the main screen casts the ads manager to
 * EqualizerAdsManager and draws the play button with the DrawableConfig icons.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class InitConfigsTest {

    @Test
    public void startRegistersTheAppConfigAndFillsTheDrawables() {
        InitializationThread.initConfigs(RuntimeEnvironment.getApplication());

        assertTrue(AdsManager.getInstance() instanceof EqualizerAdsManager);
        assertNotEquals(0, DrawableConfig.drawablePlayButton);
    }
}

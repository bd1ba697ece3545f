/*
 * Tests for EffectService, run with the RangedEqualizer shadow. Each test starts
 * PlayerSdkSupport's player and builds EffectService through Robolectric. It then reads the
 * service's private equalizers and bassBoosts maps, keyed by audio session id, through reflection.
 * assertHeard checks that the session's Equalizer band levels match a preset. ProductManager's
 * unlocked state decides whether bass boost can turn on.
 */
package com.belberio.equalizerplus.services;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.util.PresetPreferences;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.store.product.ProductManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * EffectService puts an Equalizer and a BassBoost on the player's session, with the selected
 * preset's levels; bass boost stays off until it is bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectsTestSupport.RangedEqualizer.class)
public class EffectServiceTest {

    @Test
    public void effectsOnThePlayingSessionWithThePresetAndBassBoostOnlyBought() {
        Application app = RuntimeEnvironment.getApplication();
        // Playing gives the player an audio session id, the key the service's maps use.
        PlayerManager player = PlayerSdkSupport.play(PlayerSdkSupport.start());
        // the bass boost page keeps its switch on, unpaid
        PresetPreferences.setEqualizerEnabled(app, true);
        ServiceController<EffectService> controller = Robolectric.buildService(EffectService.class).create();
        EffectService service = controller.get();

        EqualizerPreset rock = EqualizerManagerHolder.getInstance(app).getPresetById(109);
        // Cleared so the next started service is the intent selectPreset sends.
        shadowOf(app).clearStartedServices();
        EffectService.selectPreset(app, rock);
        // Delivers that intent to the service already created above, with flags 0 and start id 1.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);

        assertHeard(rock, service, player);
        // Sending the preset also makes it the selected one.
        assertEquals(109, EqualizerManagerHolder.getInstance(app).getSelectedPreset().getId());

        Map<Integer, BassBoost> bassBoosts = ReflectionHelpers.getField(service, "bassBoosts");
        BassBoost bassBoost = bassBoosts.get(player.getAudioSessionId());
        service.setBassBoostStrength(0.6f);
        // While the product is locked, toggling returns false and the effect stays off, though a
        // strength is set.
        assertFalse(service.toggleBassBoost());
        assertFalse(bassBoost.getEnabled());

        // bought in the store
        ProductManager store = ProductManager.getInstance();
        SerializationManager.getInstance().init(app);
        store.init(app);
        // Unlocks in memory only; the release in finally keeps the purchase from reaching other
        // tests.
        store.getProductById(ApplicationConfig.idProductBassBooster).setUnlocked(true);
        try {
            service.setBassBoostStrength(0.6f);
            assertTrue(service.toggleBassBoost());
            assertTrue(bassBoost.getEnabled());
            // The 0.6 strength becomes 600 on the 0 to 1000 scale BassBoost uses.
            assertEquals(600, bassBoost.getRoundedStrength());
        } finally {
            store.release();
        }
    }

    @Test
    public void selectedPresetIsOnTheSoundFromTheFirstPlay() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerManager player = PlayerSdkSupport.start();
        EqualizerPreset rock = EqualizerManagerHolder.getInstance(app).getPresetById(109);
        // Selected before the first play, so the service must pick it up from the start.
        EqualizerManagerHolder.getInstance(app).selectPreset(rock);
        PlayerSdkSupport.play(player);

        // the service the player's first play starts
        Intent started = shadowOf(app).getNextStartedService();
        // Skips the other services play starts; with no EffectService among them, started becomes
        // null and the loop throws.
        while (!started.getComponent().getClassName().equals(EffectService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        EffectService service = Robolectric.buildService(EffectService.class, started).create().startCommand(0, 1).get();
        assertHeard(rock, service, player);
    }

    @Test
    public void bassBoostBoughtInAnEarlierRunActsInAProcessMainServiceDidNotStart() {
        Application app = RuntimeEnvironment.getApplication();
        ProductManager store = ProductManager.getInstance();
        store.init(app);
        store.unlockProduct(ApplicationConfig.idProductBassBooster, "buy");
        // Released, so the service below can learn of the purchase only from what unlockProduct
        // stored.
        store.release();

        // a new process, started by the widget
        PlayerSdkSupport.play(PlayerSdkSupport.start());
        // Created without any start command, as in a process where MainService never ran.
        EffectService service = Robolectric.buildService(EffectService.class).create().get();
        try {
            assertTrue(service.toggleBassBoost());
        } finally {
            ProductManager.getInstance().release();
        }
    }

    /** The Equalizer that the service put on the player's session has the preset's levels. */
    public static void assertHeard(EqualizerPreset preset, EffectService service, PlayerManager player) {
        Map<Integer, Equalizer> equalizers = ReflectionHelpers.getField(service, "equalizers");
        Equalizer equalizer = equalizers.get(player.getAudioSessionId());
        // toFiveBands reduces the preset's values to five floats, one per band.
        float[] levels = EqualizerManager.toFiveBands(preset.getValues());
        for (short band = 0; band < 5; band++) {
            // Each value maps linearly to millibels: 0 gives -1500, 0.5 gives 0, and 1 gives 1500.
            assertEquals((short) (3000 * levels[band] - 1500), equalizer.getBandLevel(band));
        }
    }
}

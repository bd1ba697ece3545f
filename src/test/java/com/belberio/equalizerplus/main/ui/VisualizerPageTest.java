/*
 * Robolectric tests for the visualizer page of the main screen, run with two VisualizerTestSupport
 * shadows in place of the device visualizer and the native renderer. Each test starts the app
 * through its own AppStart, shows the page with EffectsTestSupport.showPage and clicks the page's
 * views. The renderer shadow's static fields then show what reached the renderer, and
 * VisualizerTestSupport.nextStarted reports which activity a click launched. tearDown hands the
 * AppStart to VisualizerTestSupport.stop after every test, so each test begins from a fresh start.
 */
package com.belberio.equalizerplus.main.ui;

import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.TextView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.visualizer.VisualizerFullScreenActivity;
import com.belberio.equalizerplus.visualizer.VisualizerTestSupport;
import com.belberio.equalizerplus.visualizer.VisualizerTestSupport.NativeRenderer;
import com.belberio.equalizerplus.visualizer.opengl.OGLDrawingSurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Visualizer page of the main screen: the GL surface fed by the playing session, the effects
 * and their lock, full screen, and the dual screen button on a device without Wi-Fi display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VisualizerTestSupport.DeviceVisualizer.class, VisualizerTestSupport.NativeRenderer.class })
public class VisualizerPageTest {

    // JUnit builds a new test instance for each test, so each test has its own AppStart, which is
    // the one tearDown stops.
    private final AppStart app = new AppStart();

    @After
    public void tearDown() {
        // Stopping goes through VisualizerTestSupport with this test's AppStart and runs after
        // every test, whether it passed or failed.
        VisualizerTestSupport.stop(app);
    }

    @Test
    public void pageShowsTheSurfaceAndThePlayingSessionFeedsTheRenderer() throws Exception {
        // A track must be in the library before the start so that playLibrary below has something
        // to play; the running capture is checked only once playback has begun.
        TestMusicLibrary.addTrack();
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_VISUALIZER);
        View surface = main.findViewById(R.id.visualizerDrawingSurface);
        assertTrue(surface instanceof OGLDrawingSurface && surface.isShown());
        // The page opens on the effect named Blue glow, and the other tests step away from it.
        assertEquals("Blue glow", ((TextView) main.findViewById(R.id.visualizerNameTextView)).getText().toString());

        EffectsTestSupport.playLibrary(main);
        assertTrue(PlayerManager.getInstance().isPlaying());
        Visualizer capture = VisualizerTestSupport.runningCapture();
        assertTrue(capture.getEnabled());
        // A capture size of 1024 fixes the sizes checked below: 1024 waveform samples, and 1024
        // FFT bytes that hold 512 (real, imaginary) pairs.
        assertEquals(1024, capture.getCaptureSize());

        ShadowVisualizer sound = Shadow.extract(capture);
        // The source replaces the shadow's data: every waveform byte is -64, and in the FFT only
        // the pair at bytes 2 and 3 is set.
        sound.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) -64);
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                fft[2] = 3;
                fft[3] = 4;
                return Visualizer.SUCCESS;
            }
        });
        // The asserts below read what this single triggered capture left in the renderer shadow.
        sound.triggerDataCapture();

        // FFT: one magnitude per (real, imaginary) pair, over the first quarter of the bins.
        assertEquals(128, NativeRenderer.frequencial.length);
        // 512 pairs over a quarter of the bins gives 128 values; bin 0 is bytes 0 and 1, which are
        // left unset, so its magnitude is 0.
        assertEquals(0f, NativeRenderer.frequencial[0], 0f);
        // Bin 1 is bytes 2 and 3, so its magnitude is sqrt(3 * 3 + 4 * 4) = sqrt(25) = 5.
        assertEquals(5f, NativeRenderer.frequencial[1], 0f);
        // Waveform: 1 - |sample| / 128 for each of the 1024 samples.
        float[] half = new float[1024];
        Arrays.fill(half, 0.5f);
        // With every sample at -64, 1 - 64 / 128 gives 0.5 for all 1024 values, and they are
        // compared with no tolerance.
        assertArrayEquals(half, NativeRenderer.temporal, 0f);
    }

    @Test
    public void previousAndNextSwitchTheEffectAndALockedOneOpensTheStoreOnItsProduct() {
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_VISUALIZER);
        TextView name = (TextView) main.findViewById(R.id.visualizerNameTextView);
        View lock = main.findViewById(R.id.visualizerLockOverlay);
        // The effect shown at the start carries no lock.
        assertEquals(View.INVISIBLE, lock.getVisibility());

        main.findViewById(R.id.visualizerNextEffectButton).performClick();
        assertEquals("Disco balls", name.getText().toString());
        // Disco balls, the next effect, is locked while the visualizer product is not unlocked, so
        // its overlay shows.
        assertEquals(View.VISIBLE, lock.getVisibility());

        main.findViewById(R.id.visualizerPreviousEffectButton).performClick();
        main.findViewById(R.id.visualizerPreviousEffectButton).performClick();
        // Two previous clicks from Disco balls pass the starting effect and end on Plasma.
        assertEquals("Plasma", name.getText().toString());
        // The list holds three loads for three clicks, in click order, so the effect shown at the
        // start is not among them.
        assertEquals(Arrays.asList("EdjingVisualEffectDiscoSphere", "EdjingVisualEffectClassical", "EdjingVisualEffectPlasma"),
                NativeRenderer.effects);

        lock.performClick();
        // Clicking the overlay starts the store, with the product's real id from ProductManager
        // passed as ARG_PRODUCT_ID.
        Intent store = VisualizerTestSupport.nextStarted(main);
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(ProductManager.getInstance().getRealId(ApplicationConfig.idProductVisualizer),
                store.getStringExtra(StoreActivity.ARG_PRODUCT_ID));
    }

    @Test
    public void fullScreenOpensTheFullScreenVisualizerAndItsMenuClosesIt() {
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_VISUALIZER);

        // On the unlocked starting effect, the full screen button launches
        // VisualizerFullScreenActivity directly.
        main.findViewById(R.id.visualizerFullScreenButton).performClick();
        Intent intent = VisualizerTestSupport.nextStarted(main);
        assertEquals(VisualizerFullScreenActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VisualizerFullScreenActivity> fullScreen =
                Robolectric.buildActivity(VisualizerFullScreenActivity.class, intent).setup();
        assertTrue(fullScreen.get().findViewById(R.id.visualizerDrawingSurface).isShown());
        assertTrue(shadowOf(fullScreen.get()).clickMenuItem(R.id.action_fullscreen));
        // clickMenuItem returns true because the action_fullscreen item was handled, and handling
        // it finishes the activity.
        assertTrue(fullScreen.get().isFinishing());
        // The rest of the lifecycle is run by hand so the activity does not outlive the test.
        fullScreen.pause().stop().destroy();
    }

    @Test
    public void aLockedEffectGoesToTheStoreInsteadOfFullScreenUntilItsProductIsUnlocked() {
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_VISUALIZER);
        main.findViewById(R.id.visualizerNextEffectButton).performClick();

        main.findViewById(R.id.visualizerFullScreenButton).performClick();
        // On a locked effect, the full screen button sends the user to the store instead of the
        // full screen activity.
        assertEquals(StoreActivity.class.getName(), VisualizerTestSupport.nextStarted(main).getComponent().getClassName());

        // Unlocking the product takes effect without a restart: the next effect shows no lock, and
        // full screen now opens.
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductVisualizer, "unlocked");
        main.findViewById(R.id.visualizerNextEffectButton).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.visualizerLockOverlay).getVisibility());
        main.findViewById(R.id.visualizerFullScreenButton).performClick();
        assertEquals(VisualizerFullScreenActivity.class.getName(),
                VisualizerTestSupport.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void withoutWifiDisplayTheDualScreenButtonSaysItIsNotAvailable() {
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_VISUALIZER);

        // The fake button stands for dual screen on a device without Wi-Fi display: it only shows
        // a toast and starts no activity.
        main.findViewById(R.id.visualizerDualScreenFakeButton).performClick();
        assertEquals(main.getString(R.string.dualscreen_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(VisualizerTestSupport.nextStarted(main));
    }
}

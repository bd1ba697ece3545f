package com.belberio.equalizerplus.visualizer;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.WifiDisplayStatus;
import android.media.audiofx.Visualizer;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.tutorial.TutorialActivity;
import com.belberio.equalizerplus.visualizer.opengl.OGLRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManagerGlobal;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the visualizer tests share: the device parts Robolectric lacks (the capture sizes of the
 * audio framework's Visualizer, Wi-Fi display support, the native renderer), the running capture
 * and the app's end.
 */
public class VisualizerTestSupport {

    /** android.media.audiofx.Visualizer with a device's capture sizes (128 to 1024 bytes) and rate. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {

        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[] { 128, 1024 };
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    /** A device that supports Wi-Fi display (feature on, nothing connected). */
    @Implements(value = DisplayManagerGlobal.class, isInAndroidSdk = false)
    public static class WifiDisplayDevice extends ShadowDisplayManagerGlobal {

        @Implementation
        @Override
        protected WifiDisplayStatus getWifiDisplayStatus() {
            return new WifiDisplayStatus(WifiDisplayStatus.FEATURE_STATE_ON, WifiDisplayStatus.SCAN_STATE_NOT_SCANNING,
                    WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, null, new android.hardware.display.WifiDisplay[0], null);
        }
    }

    /**
     * The native renderer (libsoundvisualizer) that the app calls: each call is kept for the test
     * to read.
     */
    @Implements(OGLRenderer.class)
    public static class NativeRenderer {

        public static final List<String> effects = new ArrayList<String>();
        public static float[] frequencial = null;
        public static float[] temporal = null;

        public static void reset() {
            effects.clear();
            frequencial = null;
            temporal = null;
        }

        @Implementation
        protected static void setVisualizerEffect(String visualizerEffectId) {
            effects.add(visualizerEffectId);
        }

        @Implementation
        protected static void setFrequencialSoundData(float[] data, int sizeData, float minValue, float maxValue) {
            frequencial = Arrays.copyOf(data, sizeData);
        }

        @Implementation
        protected static void setTemporalSoundData(float[] data, int sizeData, float minValue, float maxValue) {
            temporal = Arrays.copyOf(data, sizeData);
        }
    }

    /**
     * The audio framework's Visualizer of the running capture (slot 0 of the app's
     * VisualizerManager), where the app keeps it.
     */
    public static Visualizer runningCapture() {
        Object[] captures = ReflectionHelpers.getField(EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_VISUALIZER), "audioCaptures");
        return captures[0] == null ? null : (Visualizer) ReflectionHelpers.getField(captures[0], "visualizer");
    }

    /**
     * The next activity that the screen started, past the general tutorial that the start's popup
     * chain opens (at a time of its own) on a first session.
     */
    public static Intent nextStarted(Activity screen) {
        Intent intent;
        do {
            intent = shadowOf(screen).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(TutorialActivity.class.getName()));
        return intent;
    }

    /** Ends the app as AppStart does, and forgets the native renderer's calls. */
    public static void stop(AppStart app) {
        NativeRenderer.reset();
        app.stop();
    }
}

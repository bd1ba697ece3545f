/*
 * Holds the ordered list of visualizer effects and up to two native audio captures: a current one
 * that is running and a next one prepared for a new audio session. createNew builds the next
 * capture, using the sound data type of the selected effect, and starts it at once only when there
 * is no current capture. moveToNext stops the current capture, promotes the next one and starts
 * it. clear stops and releases both slots. nextVisualizerEffect and previousVisualizerEffect step
 * through the list with wrap-around and send the new effect id to the renderer.
 */
package com.belberio.equalizerplus.visualizer;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.IEffect;
import com.belberio.equalizerplus.visualizer.opengl.OGLRenderer;
import com.belberio.equalizerplus.visualizer.sound.AudioCapture;
import com.belberio.equalizerplus.visualizer.sound.NativeAudioCapture;

import java.util.ArrayList;
import java.util.List;

public class VisualizerManager implements IEffect {

    /**
     * Slot indexes into audioCaptures: the running capture and the one prepared by createNew.
     */
    private static final int VISUALIZER_NB_AUDIO_CAPTURE = 2;
    private static final int AUDIO_CAPTURE_CURRENT = 0;
    private static final int AUDIO_CAPTURE_NEXT = 1;

    /**
     * Only a capacity hint; the list holds 6 effects on platform 0 and 2 otherwise.
     */
    private static final int VISUALIZER_NB_EFFECT = 6;

    public static final String VISUALIZER_DEFAULT_EFFECT = "EdjingVisualEffectClassical";
    public static final String VISUALIZER_EFFECT_CLASSICAL = "EdjingVisualEffectClassical";
    public static final String VISUALIZER_EFFECT_SINUS_WAVE = "EdjingVisualEffectSinusWave";
    public static final String VISUALIZER_EFFECT_BLOBS = "EdjingVisualEffectBlobs";
    public static final String VISUALIZER_EFFECT_PLASMA = "EdjingVisualEffectPlasma";
    public static final String VISUALIZER_EFFECT_PLASMA_QUAD = "EdjingVisualEffectPlasmaQuad";
    public static final String VISUALIZER_EFFECT_DISCO_SPHERE = "EdjingVisualEffectDiscoSphere";

    private AudioCapture[] audioCaptures = null;
    private List<VisualizerEffect> visualizerEffects = null;
    private int currentVisualizerEffect = 0;

    public VisualizerManager() {
        audioCaptures = new AudioCapture[VISUALIZER_NB_AUDIO_CAPTURE];
        for (int it = 0; it < VISUALIZER_NB_AUDIO_CAPTURE; it++) {
            audioCaptures[it] = null;
        }

        visualizerEffects = new ArrayList<VisualizerEffect>(VISUALIZER_NB_EFFECT);
        visualizerEffects.add(new VisualizerEffect(R.string.visualizer_blueglow, VISUALIZER_EFFECT_CLASSICAL, 2));
        // Only platform 0 gets the four middle effects; other platforms get just the classical and
        // plasma effects.
        if (ApplicationConfig.appPlatform == 0) {
            visualizerEffects.add(new VisualizerEffect(R.string.visualizer_discoballs, VISUALIZER_EFFECT_DISCO_SPHERE, 2));
            visualizerEffects.add(new VisualizerEffect(R.string.visualizer_waves, VISUALIZER_EFFECT_SINUS_WAVE, 1));
            visualizerEffects.add(new VisualizerEffect(R.string.visualizer_colorbeads, VISUALIZER_EFFECT_BLOBS, 2));
            visualizerEffects.add(new VisualizerEffect(R.string.visualizer_chopsticks, VISUALIZER_EFFECT_PLASMA_QUAD, 2));
        }
        visualizerEffects.add(new VisualizerEffect(R.string.visualizer_plasma, VISUALIZER_EFFECT_PLASMA, 2));
    }

    @Override
    public void clear() {
        // Stops, releases and empties each non-null slot.
        for (int it = 0; it < VISUALIZER_NB_AUDIO_CAPTURE; it++) {
            if (audioCaptures[it] != null) {
                audioCaptures[it].stop();
                audioCaptures[it].release();
                audioCaptures[it] = null;
            }
        }
    }

    @Override
    public void createNew(int audioSessionId) {
        VisualizerEffect currentEffect = visualizerEffects.get(currentVisualizerEffect);
        // The old pending capture is released only if it is not also the current one; releasing it
        // here would kill the running capture.
        if (audioCaptures[AUDIO_CAPTURE_NEXT] != null
                && audioCaptures[AUDIO_CAPTURE_NEXT] != audioCaptures[AUDIO_CAPTURE_CURRENT]) {
            audioCaptures[AUDIO_CAPTURE_NEXT].release();
        }
        audioCaptures[AUDIO_CAPTURE_NEXT] = new NativeAudioCapture(audioSessionId);
        // Uses the sound data type of the effect selected now; sine wave uses 1, the others 2.
        audioCaptures[AUDIO_CAPTURE_NEXT].init(currentEffect.getSoundDataType());

        // On the first session both slots point to the same capture and it starts at once; after
        // that, the current capture keeps running until moveToNext.
        if (audioCaptures[AUDIO_CAPTURE_CURRENT] == null) {
            audioCaptures[AUDIO_CAPTURE_CURRENT] = audioCaptures[AUDIO_CAPTURE_NEXT];
            audioCaptures[AUDIO_CAPTURE_CURRENT].start();
        }
    }

    @Override
    public void moveToNext() {
        if (audioCaptures[AUDIO_CAPTURE_CURRENT] != null) {
            audioCaptures[AUDIO_CAPTURE_CURRENT].stop();
            // When both slots share one capture it is not released, because it becomes current
            // again below and is restarted.
            if (audioCaptures[AUDIO_CAPTURE_CURRENT] != audioCaptures[AUDIO_CAPTURE_NEXT]) {
                audioCaptures[AUDIO_CAPTURE_CURRENT].release();
            }
        }

        audioCaptures[AUDIO_CAPTURE_CURRENT] = audioCaptures[AUDIO_CAPTURE_NEXT];
        // After promotion the next slot is empty, so calling moveToNext again without createNew
        // leaves nothing running.
        audioCaptures[AUDIO_CAPTURE_NEXT] = null;

        if (audioCaptures[AUDIO_CAPTURE_CURRENT] != null) {
            audioCaptures[AUDIO_CAPTURE_CURRENT].start();
        }
    }

    public void nextVisualizerEffect() {
        // With 6 effects, index 5 wraps to 0; previousVisualizerEffect takes 0 back to 5.
        currentVisualizerEffect++;
        if (currentVisualizerEffect >= visualizerEffects.size()) {
            currentVisualizerEffect = 0;
        }

        // Only the renderer switches now; existing captures keep their sound data type, and the
        // new effect's type applies at the next createNew.
        OGLRenderer.JavaSetVisualizerEffect(visualizerEffects.get(currentVisualizerEffect).getId());
    }

    public void previousVisualizerEffect() {
        currentVisualizerEffect--;
        if (currentVisualizerEffect < 0) {
            currentVisualizerEffect = visualizerEffects.size() - 1;
        }

        OGLRenderer.JavaSetVisualizerEffect(visualizerEffects.get(currentVisualizerEffect).getId());
    }

    public VisualizerEffect getCurrentVisualizerEffect() {
        return visualizerEffects.get(currentVisualizerEffect);
    }
}

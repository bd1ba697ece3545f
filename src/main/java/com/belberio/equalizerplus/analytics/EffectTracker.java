package com.belberio.equalizerplus.analytics;

/**
 * Interface to track the user behavior with effects.
 */
public interface EffectTracker {

    /**
     * Each call records one user toggle of the matching effect.
     */
    void fadeTransitionOn();

    void fadeTransitionOff();

    void bassBoostOff();

    void bassBoostOn();
}

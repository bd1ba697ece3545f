/*
 * Lifecycle calls that EffectsManager forwards to every effect.
 */
package com.belberio.equalizerplus.effects;

public interface IEffect {
    void clear();

    void moveToNext();

    void createNew(int audioSessionId);
}

/*
 * Keeps one IEffect per slot (visualizer, bass boost, equalizer) in a lazily created singleton,
 * and the private constructor fills every slot. clear, moveToNext and createNew pass the same call
 * to each non-null effect in index order. release clears each effect, empties every slot and drops
 * the singleton, so the next getInstance builds fresh effects that reload their saved settings.
 */
package com.belberio.equalizerplus.effects;

import com.belberio.equalizerplus.effects.bassboost.BassboostManager;
import com.belberio.equalizerplus.effects.equalizer.EqualizerManager;
import com.belberio.equalizerplus.visualizer.VisualizerManager;

/**
 * /!\ A mettre à jour si on veut ajouter un nouvel effet
 */
public class EffectsManager {

    private static EffectsManager instance = null;

    public static final int EFFECT_VISUALIZER = 0;
    public static final int EFFECT_BASSBOOST = 1;
    public static final int EFFECT_EQUALIZER = 2;
    private static final int NB_EFFECTS = 3;

    /**
     * Indexed by the EFFECT_* constants, so the array size and those constants must stay in step
     * when an effect is added.
     */
    private final IEffect[] effects = new IEffect[NB_EFFECTS];

    public static EffectsManager getInstance() {
        if (instance == null) {
            instance = new EffectsManager();
        }
        return instance;
    }

    private EffectsManager(){
        effects[EFFECT_VISUALIZER] = new VisualizerManager();
        effects[EFFECT_EQUALIZER] = new EqualizerManager();
        effects[EFFECT_BASSBOOST] = new BassboostManager();
    }

    public void release() {
        for(int it = 0 ; it < NB_EFFECTS ; it++){
            if (effects[it] != null) {
                effects[it].clear();
            }
            // The slot is set to null even when it was already empty, so a caller still holding
            // this instance gets null from getEffect afterwards.
            effects[it] = null;
        }
        instance = null;
    }

    /**
     * Returns the slot as is, so an index outside 0..2 throws ArrayIndexOutOfBoundsException, and
     * the caller casts the result to the concrete manager it needs.
     */
    public IEffect getEffect(int effect) {
        return effects[effect];
    }

    public void clear() {
        for(int i = 0 ; i < NB_EFFECTS ; i++){
            if (effects[i] != null) {
                effects[i].clear();
            }
        }
    }

    public void moveToNext() {
        for(int i = 0 ; i < NB_EFFECTS ; i++){
            if (effects[i] != null) {
                effects[i].moveToNext();
            }
        }
    }

    public void createNew(int audioSessionId) {
        for(int i = 0 ; i < NB_EFFECTS ; i++){
            if (effects[i] != null) {
                effects[i].createNew(audioSessionId);
            }
        }
    }
}

/*
 * Wraps the platform BassBoost in two slots, current and next, so that an effect for a new audio
 * session can be built before the old one goes away: createNew fills next, and moveToNext releases
 * the old current and promotes next. The strength fraction and the on/off flag live in fields, are
 * applied to every live slot when changed, and are applied again to each new effect. When a
 * SerializationManager exists, the constructor loads these fields and registers for persistence.
 */
package com.belberio.equalizerplus.effects.bassboost;

import android.media.audiofx.BassBoost;

import com.belberio.equalizerplus.effects.IEffect;
import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BassboostManager implements IEffect, ISerializable {
    private static final String TAG = "BassboostManager";

    private static final String SERIALIZATION_ID = "BassboostManager";

    private static final short LEVEL_MIN = 0;
    private static final short LEVEL_MAX = 1000;

    private static final int PRIORITY = 0;

    private static final int NB_BASSBOOST = 2;

    public static final int BASSBOOST_CURRENT = 0;
    public static final int BASSBOOST_NEXT = 1;

    /**
     * Both slots may point at the same object, which is why each release checks identity before
     * releasing, so a shared effect is not released twice.
     */
    private BassBoost[] bassboosts = new BassBoost[NB_BASSBOOST];

    private boolean isActive = false;

    /**
     * Fraction from 0 to 1 that computeLevel maps onto LEVEL_MIN..LEVEL_MAX; the default of 1.0
     * gives a strength of 1000.
     */
    private float level = 1.0f;

    private boolean isStrengthSupported = true;

    public BassboostManager() {
        // With no SerializationManager the defaults stay and nothing is registered. unserialize
        // runs before register, so the loaded values are in place before anything is saved.
        if(SerializationManager.hasInstance()) {
            JSONObject json = SerializationManager.getInstance().load(SERIALIZATION_ID);
            unserialize(json);
            SerializationManager.getInstance().register(this);
        }
    }

    @Override
    public void clear() {
        for (int i = 0; i < NB_BASSBOOST; ++i) {
            if (bassboosts[i] != null) {
                // setEnabled may throw on an effect that no longer works; the exception is
                // swallowed so that release still runs.
                try {bassboosts[i].setEnabled(false);} catch (Exception e) {}
                bassboosts[i].release();
                bassboosts[i] = null;
            }
        }
    }

    public float getLevel(){
        return level;
    }

    @Override
    public void createNew(int audioSessionId) {
        BassBoost bassBoost = null;
        try {
            // If building or configuring the effect throws, the partly built effect is released
            // and null goes into the next slot, so that session gets no bass boost.
            bassBoost = new BassBoost(PRIORITY, audioSessionId);

            bassBoost.setEnabled(isActive);

            isStrengthSupported = bassBoost.getStrengthSupported();

            bassBoost.setStrength(computeLevel(level, LEVEL_MIN, LEVEL_MAX));
        } catch (Exception ex) {
            if (bassBoost != null) {
                bassBoost.release();
            }
            bassBoost = null;
        }

        // A pending next effect is released unless it is also current, then replaced. When current
        // is empty (on the first call or after clear), the new effect fills both slots and they
        // share it.
        if (bassboosts[BASSBOOST_NEXT] != null
                && bassboosts[BASSBOOST_NEXT] != bassboosts[BASSBOOST_CURRENT]) {
            bassboosts[BASSBOOST_NEXT].release();
        }
        bassboosts[BASSBOOST_NEXT] = bassBoost;
        if (bassboosts[BASSBOOST_CURRENT] == null) {
            bassboosts[BASSBOOST_CURRENT] = bassboosts[BASSBOOST_NEXT];
        }
    }

    public void updateLevel(float level) {
        this.level = level;

        for (int i = 0; i < NB_BASSBOOST; ++i) {
            if (bassboosts[i] != null) {
                try { bassboosts[i].setStrength(computeLevel(this.level, LEVEL_MIN, LEVEL_MAX)); } catch (Exception e) {}
            }
        }
    }

    @Override
    public void moveToNext() {
        // If createNew was not called since the last move, next is null and current ends up null.
        if (bassboosts[BASSBOOST_CURRENT] != null && bassboosts[BASSBOOST_CURRENT] != bassboosts[BASSBOOST_NEXT]) {
            bassboosts[BASSBOOST_CURRENT].release();
        }
        bassboosts[BASSBOOST_CURRENT] = bassboosts[BASSBOOST_NEXT];
        bassboosts[BASSBOOST_NEXT] = null;
    }

    /**
     * The result is not clamped, so index must stay within 0..1 to stay in range; for example 0.5
     * with 0..1000 gives 0 + (short)(1000 × 0.5) = 500.
     */
    private static short computeLevel(float index, short level_min, short level_max) {
        return (short)(level_min + (short)((level_max - level_min) * index));
    }

    /**
     * The flag is stored first so that effects created later start in the same state.
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;

        for (int i = 0; i < NB_BASSBOOST; ++i) {
            if (bassboosts[i] != null) {
                try { bassboosts[i].setEnabled(this.isActive); } catch (Exception e) {}
            }
        }
    }

    public boolean getActive() {
        return isActive;
    }

    /* **************************************************************** */
    /* ******************* SERIALIZATION ****************************** */
    /* **************************************************************** */

    @Override
    public String getSerializationId() {
        return SERIALIZATION_ID;
    }

    @Override
    public JSONObject serialize() {
        // Returns null if any put fails.
        JSONObject json = null;

        try {
            json = new JSONObject();

            json.put("level", level);
            json.put("isActive", isActive);
            json.put("isStrengthSupported", isStrengthSupported);

        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    @Override
    public void unserialize(JSONObject json) {
        if (json != null) {
            // Fields change only when all three keys are present. A JSONException partway through
            // leaves the earlier fields updated and the later ones at their old values.
            if (json.has("level") && json.has("isActive") && json.has("isStrengthSupported")) {
                try {
                    level               = (float)json.getDouble("level");
                    isActive            = json.getBoolean("isActive");
                    isStrengthSupported = json.getBoolean("isStrengthSupported");
                } catch (JSONException e) {
                    LogUtils.logError(TAG, e.getLocalizedMessage());
                }
            }
        }
    }
}

/*
 * Keeps the player's equalizer in step with the stored settings and the selected preset. The
 * single instance, built on the first getInstance call, pushes the stored flag, the preamp gain
 * and the preset bands into PlayerManager's EqualizerControl, then switches effects with playback
 * state. Between onResume and onPause it also reapplies the selected preset whenever
 * EqualizerManager reports a change. The setters write to PresetPreferences first and then to the
 * player.
 */
package com.belberio.equalizerplus.playback;

import android.annotation.SuppressLint;
import android.content.Context;

import android.support.annotation.NonNull;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.model.ProductManager;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import app.util.Preconditions;
import com.belberio.equalizerplus.util.PresetPreferences;

import sdk.android.djit.com.playermanagerandcurrentplaylist.EqualizerControl;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlaybackStateListener;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

public class EqualizerController implements PlaybackStateListener {

    /**
     * Holds only the application context, as getInstance passes it, so the static reference does
     * not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static EqualizerController instance;
    private final Context context;
    private final ProductManager preferences;
    private final PlayerManager playerManager;
    private final EqualizerManager equalizerStore;
    /**
     * This listener is created once, so the same object is passed to addListener and
     * removeListener.
     */
    private final EqualizerManager.Listener listener;

    private EqualizerController(Context context, EqualizerManager equalizerStore, ProductManager preferences, PlayerManager playerManager) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(equalizerStore);
        Preconditions.checkNotNull(preferences);
        Preconditions.checkNotNull(playerManager);
        this.context = context;
        this.equalizerStore = equalizerStore;
        this.preferences = preferences;
        this.playerManager = playerManager;
        this.listener = createListener();

        final boolean enabled = PresetPreferences.isEqualizerEnabled(context);
        final float gain = PresetPreferences.getPreampLevel(context);
        final float[] defaultBands = equalizerStore.getSelectedPreset().getValues();

        // Registering here lets state changes be handled even before onResume, and onPause clears
        // it later.
        playerManager.setPlaybackListener(this);

        EqualizerControl equalizerControl = playerManager.getEqualizer();
        // The stored equalizer-enabled flag is applied through the bass boost switch, as
        // setEnabled and enableEffects also do.
        equalizerControl.setBassBoostEnabled(enabled);
        equalizerControl.setPreamp(gain);
        // This loop writes one band for each preset value, without the seven-value check that
        // setBands applies.
        for (short band = 0, size = (short) defaultBands.length; band < size; band++) {
            equalizerControl.setBandLevel(band, defaultBands[band]);
        }
    }

    private void setEnabledInPlayer(boolean isEnabled) {
        playerManager.getEqualizer().setBassBoostEnabled(isEnabled);
    }

    private void setGainInPlayer(float gain) {
        this.playerManager.getEqualizer().setPreamp(gain);
    }

    private void setBandInPlayer(short band, float value) {
        this.playerManager.getEqualizer().setBandLevel(band, value);
    }

    private void setBands(float[] bands) {
        // Presets must hold exactly seven band values; for example, a five-value array throws here
        // before any band is written.
        if (bands.length != 7) {
            throw new IllegalArgumentException("Values must be an array of 7 floats. Found a size of: " + bands.length);
        }

        for (short i = 0; i < 7; i++) {
            setBandInPlayer(i, bands[i]);
        }
    }

    private EqualizerManager.Listener createListener() {
        return new EqualizerManager.Listener() {
            @Override
            public void onChanged() {
                // The selection is read again when the change arrives, so the preset the store
                // selects at that moment is the one applied.
                applyPreset(equalizerStore.getSelectedPreset());
            }
        };
    }

    private void enableEffects() {
        EqualizerControl equalizerControl = playerManager.getEqualizer();
        // The stored flag is restored rather than forced on, while the equalizer itself is always
        // switched on.
        equalizerControl.setBassBoostEnabled(PresetPreferences.isEqualizerEnabled(context));
        equalizerControl.setEnabled(true);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance, and the context
     * argument is used only on that first call.
     */
    public static synchronized EqualizerController getInstance(Context context) {
        if (instance == null) {
            EqualizerManager equalizerStore = EqualizerManagerHolder.getInstance(context);
            ProductManager preferences = ProductManager.getInstance(context);
            PlayerManager playerManager = PlayerManager.requireInstance();

            instance = new EqualizerController(context.getApplicationContext(), equalizerStore, preferences, playerManager);
        }
        return instance;
    }

    private void disableEffects() {
        EqualizerControl equalizerControl = playerManager.getEqualizer();
        // Unlike setEnabled, this leaves the stored flag alone, so enableEffects restores it
        // later.
        equalizerControl.setBassBoostEnabled(false);
        equalizerControl.setEnabled(false);
    }

    private void applyPreset(@NonNull EqualizerPreset preset) {
        Preconditions.checkNotNull(preset);
        setBands(preset.getValues());
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        // State 3 enables effects and state 0 disables them, and any other state leaves the
        // equalizer as it is.
        if (newState == 3) {
            enableEffects();
        } else if (newState == 0) {
            disableEffects();
        }
    }

    public void onResume() {
        playerManager.setPlaybackListener(this);
        // When the active player id is -1, enabling effects is left to a later onStateChanged
        // call.
        if (playerManager.getActivePlayerId() != -1) {
            enableEffects();
        }
        equalizerStore.addListener(listener);
    }

    public void onPause() {
        // Undoes both registrations made in onResume, so store changes made while paused do not
        // reach the player through the listener.
        playerManager.setPlaybackListener(null);
        equalizerStore.removeListener(listener);
    }

    public float getGain() {
        return playerManager.getEqualizer().getPreamp();
    }

    public EqualizerPreset getPreset() {
        return equalizerStore.getSelectedPreset();
    }

    public boolean isEnabled() {
        // Reports the equalizer switch that enableEffects and disableEffects set, not the stored
        // flag that setEnabled writes.
        return this.playerManager.getEqualizer().isEnabled();
    }

    public void setEnabled(boolean isEnabled) {
        PresetPreferences.setEqualizerEnabled(context, isEnabled);
        setEnabledInPlayer(isEnabled);
    }

    public void setGain(float gain) {
        PresetPreferences.setPreampLevel(context, gain);
        setGainInPlayer(gain);
    }

    public void setBand(short band, float value) {
        EqualizerPreset selectedPreset = equalizerStore.getSelectedPreset();
        EqualizerPreset manualPreset = equalizerStore.getManualPreset();
        // Editing any band moves the selection to the manual preset, compared by id; for example,
        // with a built-in preset selected, the manual preset is selected before its band changes.
        if (selectedPreset.getId() != manualPreset.getId()) {
            equalizerStore.selectPreset(manualPreset);
        }

        // Only the edited band changes, both in the manual preset and in the player.
        manualPreset.setValue(band, value);
        setBandInPlayer(band, value);
    }
}

package com.belberio.equalizerplus.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.model.ProductManager;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.utils.Settings;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sdk.android.djit.com.playermanagerandcurrentplaylist.AudioSessionListener;
import sdk.android.djit.com.playermanagerandcurrentplaylist.EqualizerPlayer;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * This Service manages Equalizer / Bass boost.
 */
public class EffectService extends Service implements AudioSessionListener {

    /**
     * Time between the last unbind of this {@link EffectService} and its {@link #stopSelf()} call.
     */
    private static final long stopDelayMillis = TimeUnit.SECONDS.toMillis(30);

    /**
     * ACTION_ACTIVATE cancels any pending delayed stop.
     */
    public static void activate(Context context) {
        Intent intent = new Intent(context, EffectService.class);
        intent.setAction(Actions.ACTION_ACTIVATE);
        context.startService(intent);
    }

    /**
     * The service stops right away only when nothing is playing and no client is bound.
     */
    public static void deactivate(Context context) {
        Intent intent = new Intent(context, EffectService.class);
        intent.setAction(Actions.ACTION_DEACTIVATE);
        context.startService(intent);
    }

    /**
     * Select a given preset
     *
     * @param context utility context
     * @param preset  what to load
     */
    public static void selectPreset(Context context, EqualizerPreset preset) {
        // Null checks fail fast on the caller's side, before any Intent is sent.
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }
        if (preset == null) {
            throw new IllegalArgumentException("Context can't be null");
        }

        Intent intent = new Intent(context, EffectService.class);
        intent.setAction(Actions.ACTION_SELECT_PRESET);
        intent.putExtra(Extras.EXTRA_PRESET_ID, preset.getId());
        context.startService(intent);
    }

    /**
     * Band levels use the units of Equalizer.getBandLevelRange(). Both fields stay 0 when
     * readBandLevelRange() fails.
     */
    protected short minBandLevel;

    protected short maxBandLevel;

    protected boolean bassBoostEnabled;
    protected float bassBoostStrength;

    /**
     * The currently applied preset.
     */
    protected EqualizerPreset preset;

    protected EqualizerManager presetRepository;

    /**
     * The preset selected anywhere (the panel, the widget, the watch, Muvit) is the one applied.
     */
    protected final EqualizerManager.Listener presetListener = new EqualizerManager.Listener() {
        @Override
        public void onChanged() {
            applyPreset(presetRepository.getSelectedPreset());
        }
    };

    protected Handler handler;

    protected final IBinder binder = new EffectBinder(this);

    /**
     * Does THIS Service instance is bound ?
     */
    protected boolean bound;

    /**
     * Equalizer for each CURRENTLY attached audio session id.
     */
    private Map<Integer, Equalizer> equalizers;
    /**
     * BassBoost for each CURRENTLY attached audio session id.
     */
    private Map<Integer, BassBoost> bassBoosts;


    /**
     * Hold last toast instance shown by this Service.<br/>
     * Allow us to remove a toast displayed too long time ago.
     */
    protected Toast toast;

    /**
     * ONCREATE - ONDESTROY
     */
    @Override
    public void onCreate() {
        super.onCreate();

        presetRepository = EqualizerManagerHolder.getInstance(this);

        // Obtain min/max constraint for equalizer bands
        readBandLevelRange();

        bassBoostEnabled = Settings.isBassBoostEnabled(this);
        bassBoostStrength = Settings.getBassBoostStrength(this);
        preset = presetRepository.getSelectedPreset();
        presetRepository.addListener(presetListener);

        handler = new Handler();

        // The maps must exist before the listener is registered, because session callbacks read
        // and write them.
        equalizers = new HashMap<>();
        bassBoosts = new HashMap<>();

        // Obtain a callback to know when session IDs change
        final PlayerManager playerManager = PlayerManager.requireInstance();
        playerManager.addAudioSessionListener(this);
        final int currentAudioSessionId = playerManager.getAudioSessionId();
        // -1 means no audio session
        if (currentAudioSessionId != -1) {
            attachEffects(currentAudioSessionId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Handle intent ONLY if we received one
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case Actions.ACTION_ACTIVATE:
                    // Remove delayed action for service to be stopped
                    handler.removeCallbacksAndMessages(null);
                    break;
                case Actions.ACTION_DEACTIVATE:
                    // DO NOT shutdown if the associated media player is currently playing
                    if (!PlayerManager.requireInstance().isPlaying()) {
                        // The service stays alive while a client is bound. Unbinding later
                        // schedules the delayed stop if nothing is playing.
                        if (!bound) {
                            stopSelf();
                        }
                    }
                    break;
                case Actions.ACTION_SELECT_PRESET:
                    // -1 is passed to findById when the extra is absent.
                    final long id = intent.getLongExtra(Extras.EXTRA_PRESET_ID, -1);
                    final EqualizerPreset preset = presetRepository.getPresetById(id);
                    setPreset(preset);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported action. Found: " + action);
            }
        }
        // Do not restart if the parent process is killed
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        // Make sure we won't stop when resuming
        handler.removeCallbacksAndMessages(null);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Make sure we won't stop when resuming
        handler.removeCallbacksAndMessages(null);
        bound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);

        bound = false;

        // NEVER shutdown if the associated player is currently playing.
        if (!PlayerManager.requireInstance().isPlaying()) {
            scheduleStop();
        }

        // Request rebind method
        return true;
    }

    @Override
    public void onDestroy() {
        presetRepository.removeListener(presetListener);
        PlayerManager.requireInstance().removeAudioSessionListener(this);
        // Effects are released first, then the bass boost state is saved. This save is the only
        // place the strength is persisted.
        releaseAllBassBoosts();
        releaseAllEqualizers();

        // Save current bass boost value
        Settings.setBassBoostStrength(this, bassBoostStrength);
        Settings.setBassBoostEnabled(this, bassBoostEnabled);

        super.onDestroy();
    }

    /**
     * OVERRIDE
     */

    @Override
    public void onAudioSessionStateChanged(int audioSessionId, int state) {
        // 3: session is playing, 0: session is stopped
        switch (state) {
            case EqualizerPlayer.STATE_STARTED:
                attachEffects(audioSessionId);
                break;
            case EqualizerPlayer.STATE_STOP:
                releaseEffects(audioSessionId);
                break;
            default:
                break;
        }
    }

    /**
     * ACCESSORS
     */

    public EqualizerPreset getPreset() {
        return preset;
    }

    public float getBassBoostStrength() {
        return bassBoostStrength;
    }

    public boolean isBassBoostEnabled() {
        return bassBoostEnabled;
    }

    public void setBassBoostStrength(float strength) {
        // Bass boost only applies once its in-app product is purchased
        final ProductManager purchaseManager = ProductManager.getInstance(this);
        // Without the purchase the call is ignored, and the strength is not saved until onDestroy.
        if (purchaseManager.isPurchased("productIdBassboost")) {
            this.bassBoostStrength = strength;

            // Apply to all audio session
            for (BassBoost bassBoost : bassBoosts.values()) {
                applyBassBoostStrength(bassBoost, bassBoostStrength);
            }
        }
    }

    public void setBassBoostEnabled(boolean enabled) {
        // Bass boost only applies once its in-app product is purchased
        final ProductManager purchaseManager = ProductManager.getInstance(this);
        // Unlike the strength, the enabled flag is persisted at once.
        if (purchaseManager.isPurchased("productIdBassboost")) {
            this.bassBoostEnabled = enabled;
            Settings.setBassBoostEnabled(this, bassBoostEnabled);

            // Apply on all audio session
            for (BassBoost bassBoost : bassBoosts.values()) {
                applyBassBoostEnabled(bassBoost, bassBoostEnabled);
            }
        }
    }

    /**
     * Set values for all equalizer bands.
     *
     * @param preset contains new values to apply.
     */
    public void setPreset(EqualizerPreset preset) {
        // The repository records the new preset as current; its listener applies it.
        presetRepository.selectPreset(preset);
    }

    private void applyPreset(EqualizerPreset preset) {
        this.preset = preset;

        final float[] presetBandLevels = EqualizerManager.toFiveBands(this.preset.getValues());

        // Apply new value on all equalizers in use
        for (Equalizer equalizer : equalizers.values()) {
            applyPresetLevels(equalizer, presetBandLevels);
        }
    }

    /**
     * Set the level for each band to equalize the audio.
     *
     * @param band      id of equalizer band to be updated
     * @param ratioZero ratio of the band level range, 0.0 means minimum level, 1.0 means maximum level.
     */
    public void setBandLevel(short band, float ratioZero) {
        // The ratio is stored in the in-memory preset first, so equalizers attached later pick it
        // up from there.
        preset.setValue(band, ratioZero);

        // Apply new value on all equalizers in use
        for (Equalizer equalizer : equalizers.values()) {
            applyBandLevel(equalizer, band, ratioZero);
        }
    }

    /**
     * Toggle the BassBoost status
     *
     * @return true if enabled
     */
    public boolean toggleBassBoost() {
        // If bass boost is not purchased, nothing changes and the unchanged state is returned.
        setBassBoostEnabled(!bassBoostEnabled);

        return bassBoostEnabled;
    }

    //
    // EQUALIZER
    //

    /**
     * Loop on all bands to apply values to $equalizer.
     *
     * @param equalizer the equalizer to apply on.
     */
    private void applyPresetLevels(Equalizer equalizer, float[] values) {
        if (equalizer == null) {
            return; // Nothing to do
        }

        // A preset must carry exactly 5 ratios, which are applied to bands 0 to 4 in order.
        if (values.length != 5) {
            throw new IllegalArgumentException("Values must be an array of 5 floats. Found a size of: " + values.length);
        }

        for (short band = 0; band < 5; band++) {
            final float bandValue = values[band];
            applyBandLevel(equalizer, band, bandValue);
        }
    }

    /**
     * Set audio level for a single band.
     *
     * @param equalizer       the equalizer to apply on.
     * @param equalizerBandId equalizer band to be updated
     * @param percent         ratio of the band level range, 0.0 means minimum level, 1.0 means maximum level.
     */
    private void applyBandLevel(Equalizer equalizer, short equalizerBandId, float percent) {
        if (equalizer == null) {
            return; // Nothing to do
        }

        try {
            final int levelRange = maxBandLevel - minBandLevel;
            // The level is a linear map of the ratio onto the device range. With min -1500 and max
            // 1500, a ratio of 0.25 gives 3000 * 0.25 - 1500 = -750. The cast truncates toward
            // zero. If the range could not be read, min and max are both 0 and every band is set
            // to 0.
            short bandLevel = (short) ((levelRange * percent) + minBandLevel);
            equalizer.setBandLevel(equalizerBandId, bandLevel);

        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Log.e("EffectService", "applyEqualizerValue for " + equalizer, e);
            showToast(getString(R.string.service_effect_error_equalizer_unsupported_operation, e.getMessage()));
        }
    }

    private void attachEffects(int audioSessionId) {
        Equalizer equalizer = equalizers.get(audioSessionId);
        // Effects that already exist for a session are kept, so repeated "playing" notifications
        // don't create duplicates. A failed creation stores nothing, so it is tried again on the
        // next notification.
        if (equalizer == null) {
            equalizer = createEqualizer(audioSessionId);
            if (equalizer != null) {
                equalizers.put(audioSessionId, equalizer);
            }
        }

        BassBoost bassBoost = bassBoosts.get(audioSessionId);
        if (bassBoost == null) {
            bassBoost = createBassBoost(audioSessionId);
            if (bassBoost != null) {
                bassBoosts.put(audioSessionId, bassBoost);
            }
        }
    }

    private void releaseEffects(int audioSessionId) {
        // remove() returns null for a session that was never attached, and safeRelease ignores
        // null.
        safeRelease(equalizers.remove(audioSessionId));
        safeRelease(bassBoosts.remove(audioSessionId));
    }

    //
    // BASS BOOST
    //

    /**
     * Switch (on/off) main effect of Bass Boost.
     */
    private void applyBassBoostEnabled(BassBoost bassBoost, boolean enable) {
        // Do nothing if we can't deal with audio effects
        if (bassBoost == null) {
            return;
        }

        try {
            bassBoost.setEnabled(enable);

        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Log.e("EffectService", "applyBassBoostEnabled for " + bassBoost, e);
            showToast(getString(R.string.service_effect_error_bass_boost_unsupported_operation, e.getMessage()));
        }
    }

    /**
     * Set strength for Bass Boost effect.
     */
    private void applyBassBoostStrength(BassBoost bassBoost, float percent) {
        // Do nothing if we can't deal with audio effects
        if (bassBoost == null) {
            return;
        }

        // BassBoost strength runs from 0 to 1000, so the stored ratio is scaled by 1000. For
        // example, 0.6 becomes 600. The cast truncates, and the value is not clamped.
        final short bassLevel = (short) (percent * 1000.0f + 0.0f);
        try {
            bassBoost.setStrength(bassLevel);

        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Log.e("EffectService", "applyBassBoostStrength for " + bassBoost, e);
            showToast(getString(R.string.service_effect_error_bass_boost_unsupported_operation, e.getMessage()));
        }
    }

    //
    // CREATE - RELEASE
    //

    private void releaseAllEqualizers() {
        // Take a snapshot to avoid concurrent modification to kill us
        Collection<Equalizer> snapshot = new ArrayList<>(equalizers.values());
        // Empty for next uses
        equalizers.clear();
        // Release each copy
        for (Equalizer equalizer : snapshot) {
            safeRelease(equalizer);
        }
    }

    private void releaseAllBassBoosts() {
        // Take a snapshot to avoid concurrent modification to kill us
        Collection<BassBoost> snapshot = new ArrayList<>(bassBoosts.values());
        // Empty for next uses
        bassBoosts.clear();
        // Release each copy
        for (BassBoost bassBoost : snapshot) {
            safeRelease(bassBoost);
        }

    }

    private void safeRelease(AudioEffect effect) {
        if (effect == null) {
            return;
        }
        try {
            // The effect is disabled before release. Failures are only logged, so one bad effect
            // does not stop the rest from being released.
            effect.setEnabled(false);
            effect.release();
        } catch (RuntimeException e) {
            Log.e("EffectService", "safeRelease failed for " + effect, e);
        }
    }

    private Equalizer createEqualizer(int audioSessionId) {
        Equalizer effect = null;
        try {
            effect = new Equalizer(1001, audioSessionId);
            effect.setEnabled(true);
            if (preset != null) {
                final float[] presetBandLevels = EqualizerManager.toFiveBands(preset.getValues());
                applyPresetLevels(effect, presetBandLevels);
            }
            return effect;
        } catch (RuntimeException e) {
            Log.e("EffectService", "safeCreateEqualizer for " + audioSessionId, e);
            if (effect != null) {
                effect.release();
                effect = null;
            }
            return effect;

        } catch (UnsatisfiedLinkError e) {
            Log.e("EffectService", "safeCreateEqualizer for " + audioSessionId, e);
            // Alert user
            showToast(e.getMessage());
            if (effect != null) {
                effect.release();
                effect = null;
            }
            return effect;
        }
    }

    private BassBoost createBassBoost(int audioSessionId) {
        BassBoost effect = null;
        try {
            effect = new BassBoost(1002, audioSessionId);
            // A new BassBoost starts from the current enabled flag and strength, so sessions
            // attached later match sessions already running.
            effect.setEnabled(bassBoostEnabled);
            applyBassBoostStrength(effect, bassBoostStrength);
            return effect;
        } catch (RuntimeException e) {
            Log.e("EffectService", "safeCreateEqualizer for " + audioSessionId, e);
            if (effect != null) {
                effect.release();
                effect = null;
            }
            return effect;
        } catch (UnsatisfiedLinkError e) {
            Log.e("EffectService", "safeCreateEqualizer for " + audioSessionId, e);
            // Alert user
            showToast(e.getMessage());
            return effect;
        }
    }

    //
    // LEVELS
    //

    /**
     * Initialize min and max possibles level.<br/>
     * This method is called by onCreate(). It creates an Equalizer instance temporarily for
     * audioSessionId "0" (mix everything) and asks the system about the minimal and maximal band level.
     * The temporary instance is released afterwards.
     */
    private void readBandLevelRange() {
        final Equalizer equalizer = createEqualizer(0);
        if (equalizer == null) {
            Log.e("EffectService", "initMinMaxEqualizerLevel failed."); //$NON-NLS-1$
        } else {
            // Index 0 is the minimum band level and index 1 is the maximum.
            final short[] range = equalizer.getBandLevelRange();
            minBandLevel = range[0];
            maxBandLevel = range[1];
            equalizer.release();
        }
    }

    /**
     * HANDLER / TIMER / STOPWATCH
     */

    private void scheduleStop() {
        if (!bound) {
            final StopServiceRunnable runnable = new StopServiceRunnable(this);
            // Schedule stop task
            handler.postDelayed(runnable, stopDelayMillis);
        }
    }

    /**
     * UI
     */

    private void hideToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    // Remove current toast if any showed by this Service
    private void showToast(String message) {
        // Only one toast from this service is visible at a time, because the previous one is
        // cancelled first.
        hideToast();
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Intent & other starters
     */

    public static class Actions {
        public static final String ACTION_DEACTIVATE = "EffectService.Actions.ACTION_DEACTIVATE";
        public static final String ACTION_ACTIVATE = "EffectService.Actions.ACTION_ACTIVATE";
        public static final String ACTION_SELECT_PRESET = "EffectService.Actions.ACTION_SELECT_PRESET";

    }

    private static class Extras {
        public static final String EXTRA_PRESET_ID = "EffectService.Extras.EXTRA_PRESET_ID";
    }

}

/*
 * Shows an equalizer panel that links an equalizer widget to a background effect service and to
 * the stored presets. The constructor inflates the layout and reads a boolean resource that picks
 * the layout. In portrait it sets up a preset button, a save button and two animators; in
 * landscape it sets up a preset list. Moving a band sends its gain straight to the service.
 * Pressing a selector while a stored preset is shown copies that preset's gains into the custom
 * preset and applies it. A state receiver is created at construction and registered only while the
 * view is attached.
 */
package com.belberio.equalizerplus.views.main;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ListView;

import com.b.a.t;
import com.belberio.android.sdk.equalizerview.EqualizerView.Selector;
import com.belberio.android.sdk.equalizerview.OnEqualizerValuesChangeListener;
import com.belberio.android.sdk.equalizerview.OnSelectorPressedListener;
import com.belberio.equalizerplus.adapters.PresetListAdapter;
import com.belberio.equalizerplus.adapters.PresetListListener;
import com.belberio.equalizerplus.managers.EffectManager;
import com.belberio.equalizerplus.models.Preset;
import com.belberio.equalizerplus.receivers.StateReceiver;
import com.belberio.equalizerplus.services.EffectService;
import com.belberio.equalizerplus.views.PresetButton;
import com.belberio.equalizerplusforandroidpro.R;

public class EqualizerView extends PanelView implements
        OnEqualizerValuesChangeListener,
        OnSelectorPressedListener {
    /**
     * Picks which set of views initViews looks up. The fields for the other layout stay null, so
     * portrait-only fields must only be used behind this flag.
     */
    boolean portrait = true;

    private StateReceiver receiver;
    protected boolean bound;

    PresetButton presetButton;
    ImageButton saveButton;
    com.belberio.android.sdk.equalizerview.EqualizerView equalizerView;
    ListView presetList;

    protected EffectService effectService;
    /**
     * bindService and unbindService are given this same instance, so the unbind matches the bind.
     */
    protected ServiceConnection serviceConnection = new ServiceConnectionImpl(this);

    /**
     * Starts as null and is handed to the list adapter in that state when the layout is landscape.
     */
    Preset preset = null;
    PresetListListener presetAdapter = null;
    EffectManager effectManager;

    public EqualizerView(Context context) {
        super(context);

        inflateLayout();

        effectManager = EffectManager.getInstance(context);
        // Read before initViews, because initViews branches on it.
        portrait = getResources().getBoolean(R.bool.isPortrait);

        initViews();
        // Only created here; registration waits for onAttachedToWindow.
        initReceiver();
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.view_equalizer, this);
    }

    private void initViews() {
        equalizerView = (com.belberio.android.sdk.equalizerview.EqualizerView) findViewById(R.id.equalizer_view_eq);

        if (portrait) {
            initPortraitViews();
        } else {
            initLandscapeViews();
        }
    }

    private void initPortraitViews() {
        presetButton = (PresetButton) findViewById(R.id.equalizer_view_preset_button);
        // findViewById returns null when the inflated layout has no view with this id, so each
        // listener is attached only if its view exists.
        if (presetButton != null) {
            presetButton.setOnClickListener(new PresetButtonClickListener(this));
        }
        saveButton = (ImageButton) findViewById(R.id.equalizer_view_save_button);
        if (saveButton != null) {
            saveButton.setOnClickListener(new SaveButtonClickListener(this));
        }

        // The animators are built only on this path, so showPresets and hidePresets depend on the
        // portrait layout.
        initAnimations();
    }

    private void initLandscapeViews() {
        presetList = (ListView) findViewById(R.id.equalizer_preset_list);
        // The adapter receives the equalizer widget, every preset from the manager, and the
        // current preset.
        presetAdapter = new PresetListAdapter(getContext(), equalizerView, effectManager.getPresets(), preset);
        presetList.setAdapter(presetAdapter);
        presetList.setOnItemClickListener(new PresetItemClickListener(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (receiver != null) {
            StateReceiver.register(receiver);
        }
    }

    @Override
    public void bindEffectService() {
        super.bindEffectService();

        Context context = getContext();
        // With flags 0, bindService does not create the service itself, so the service is started
        // first and the connection arrives once it runs.
        EffectService.start(context);

        Intent intent = new Intent(context, EffectService.class);
        context.bindService(intent, serviceConnection, 0);
    }

    @Override
    public void unbindEffectService() {
        super.unbindEffectService();

        // Android throws if asked to unbind a connection that was never bound, so the bound flag
        // guards the call.
        if (bound) {
            Context context = getContext();
            context.unbindService(serviceConnection);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        if (receiver != null) {
            StateReceiver.unregister(receiver);
        }
        // Runs after the receiver is unregistered and before the superclass detaches.
        EffectManager.getInstance(getContext()).release();
        super.onDetachedFromWindow();
    }

    private void initReceiver() {
        receiver = new PresetStateReceiver(this, getContext());
    }

    // ///////////////////////////////////////////////////////////////////
    // Animation
    // ///////////////////////////////////////////////////////////////////

    private Interpolator interpolator;
    private t showAnimator, hideAnimator;

    private void initAnimations() {
        interpolator = new DecelerateInterpolator();

        // Both animators target the same property over the same values, one running from 0 to 1
        // and the other from 1 to 0.
        showAnimator = t.a(this, "presetSelectionProgress", new float[]{0f, 1f}).b(400L);
        hideAnimator = t.a(this, "presetSelectionProgress", new float[]{1f, 0f}).b(400L);
    }

    /**
     * Mirrors hidePresets, with the two animators in swapped roles.
     */
    protected void showPresets() {
        showAnimator.b();

        if (!hideAnimator.c()) {
            hideAnimator.a();
        }
    }

    protected void hidePresets() {
        hideAnimator.b();

        if (!showAnimator.c()) {
            showAnimator.a();
        }
    }

    // Set through the "presetSelectionProgress" animator property
    public void setPresetSelectionProgress(float progress) {
        // The buttons receive 1 - progress, so a progress of 0.25 passes 0.75. In landscape
        // nothing happens, because those buttons were never looked up.
        if (portrait) {
            com.b.c.a_2.a(saveButton, 1 - progress);
            com.b.c.a_2.a(presetButton, 1 - progress);
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // Equalizer
    // ///////////////////////////////////////////////////////////////////

    @Override
    public void onEqualizerValuesChanged(float[] gains) {
    }

    @Override
    public void onBandValueChanged(short band, float gain) {
        // Each band change goes to the service at once, using the band index and the gain.
        effectService.setBandGain(band, gain);
    }

    @Override
    public void onSelectorPressed(Selector selector) {
        // An id of -1 marks the custom preset, so only a stored preset causes the switch. Pressing
        // again while on the custom preset does nothing.
        if (preset.getId() != -1) {
            // The gains are cloned before the preset is replaced, so the custom preset gets its
            // own array instead of sharing the stored preset's.
            float[] gains = preset.getGains().clone();
            preset = effectManager.getCustomPreset();
            preset.setGains(gains);
            effectService.applyPreset(preset);

            if (portrait) {
                presetButton.setPreset(preset);
                saveButton.setEnabled(true);
            } else {
                presetAdapter.setCurrentPreset(preset);
                // Scrolls the list back to position 0 unless the first item is already the first
                // one visible.
                if (presetList.getFirstVisiblePosition() != 0) {
                    presetList.smoothScrollToPosition(0);
                }
            }
        }
    }
}

/*
 * Shows the equalizer bands and the current preset, keeping the sliders, the preset stores and the
 * effect service in step. The isPortrait resource chooses the views: a preset button and a save
 * button in portrait, a preset list in landscape, and each orientation branch touches only its own
 * views. The save button is enabled only for the manual preset, id -1, and touching a band on any
 * other preset first switches to a manual copy of its values. A preset event receiver, registered
 * while the page is attached to a window, updates the page when presets are selected, edited,
 * deleted or saved elsewhere.
 */
package com.belberio.equalizerplus.v2.slidingpanel.back;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import com.belberio.equalizerplus.activities.PresetListActivity;
import com.belberio.equalizerplus.adapters.PresetListAdapter;
import com.belberio.equalizerplus.adapters.SelectableArrayAdapter;
import com.belberio.equalizerplus.playback.EqualizerController;
import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.receivers.PresetEventReceiver;
import com.belberio.equalizerplus.services.EffectService;
import com.belberio.equalizerplus.dialogs.CreatePresetDialog;
import com.belberio.equalizerplus.dialogs.DialogCallbacks;
import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplus.v2.slidingpanel.BasePausableFrameLayout;
import com.belberio.equalizerplus.v2.slidingpanel.Pausable;
import com.belberio.equalizerplus.views.EqualizerView;
import com.belberio.equalizerplus.views.PresetButton;
import com.belberio.equalizerplusforandroidpro.R;

public class EqualizerPage extends BasePausableFrameLayout implements EqualizerView.OnEqualizerValuesChangeListener, EqualizerView.OnSelectorPressedListener, Pausable {

    private boolean portrait;

    private PresetButton presetButton;
    private ImageButton saveButton;

    private ListView presetList;
    private SelectableArrayAdapter presetAdapter;

    private EqualizerView equalizerView;

    private EqualizerManager presetManager;
    protected final EqualizerController presetStore;

    private EqualizerPreset currentPreset = null;

    private PresetEventReceiver presetReceiver;

    private ObjectAnimator presetInAnimator;
    private ObjectAnimator presetOutAnimator;
    private Interpolator interpolator;

    public EqualizerPage(Context context) {
        super(context);
        // portrait stays true until the resource is read below, which must happen before
        // initEqualizerView binds the views for one orientation.
        portrait = true;

        // currentPreset is still null when initPresetList builds the adapter; the real selection
        // is applied at the end of the constructor.
        currentPreset = null;
        presetAdapter = null;

        // Inflating first lets the init methods find the child views.
        inflateLayout();

        presetManager = EqualizerManagerHolder.getInstance(context);
        portrait = getResources().getBoolean(R.bool.isPortrait);

        initEqualizerView();
        initPresetReceiver();

        // The receiver built above uses presetStore only in its callbacks and is registered only
        // in onAttachedToWindow, so assigning the store here comes in time.
        presetStore = EqualizerController.getInstance(context.getApplicationContext());
        currentPreset = presetStore.getPreset();

        equalizerView.setOnEqualizerValuesChangeListener(this);
        equalizerView.setOnSelectorPressedListener(this);
        equalizerView.setEqualizerValues(currentPreset.getValues());

        if (portrait) {
            // Saving is offered only for the manual preset, id -1.
            saveButton.setEnabled((currentPreset.getId() == -1L));
            presetButton.setPreset(currentPreset);
        } else {
            presetAdapter.setSelectedItem(currentPreset);
            presetList.smoothScrollToPosition(presetAdapter.getPosition(currentPreset));
        }
    }

    private void initAnimators() {
        interpolator = new DecelerateInterpolator();
        // Both animators call setPresetSelectionProgress by name through reflection, so that
        // setter must stay public under this name; only the portrait path creates them.
        presetInAnimator = ObjectAnimator.ofFloat(this, "presetSelectionProgress", 0.0f, 1.0f).setDuration(400);
        presetOutAnimator = ObjectAnimator.ofFloat(this, "presetSelectionProgress", 1.0f, 0).setDuration(400);
    }

    private void initPresetReceiver() {
        final Context context = getContext();
        presetReceiver = new PresetEventReceiver(context) {

            @Override
            protected void onPresetDeleted(long presetId) {
                // Deleting the selected preset falls back to the manual preset holding the
                // sliders' current values, so the sound is unchanged; the new selection goes to
                // both the store and the effect service.
                if (presetId == currentPreset.getId()) {
                    currentPreset = presetStore.getManualPreset();
                    currentPreset.setValues(equalizerView.getEqualizerValues());
                    presetStore.selectPreset(currentPreset);
                    EffectService.selectPreset(getContext(), currentPreset);
                    if (portrait) {
                        presetButton.setPreset(currentPreset);
                        saveButton.setEnabled(true);
                    } else {
                        presetAdapter.removeById(presetId);
                        presetAdapter.setSelectedItem(currentPreset);
                        presetList.smoothScrollToPosition(0);
                    }
                } else if (!portrait) {
                    // A deleted preset that is not selected only needs removing from the landscape
                    // list.
                    presetAdapter.removeById(presetId);
                }
            }

            @Override
            protected void onPresetEdited(EqualizerPreset preset) {
                // Only an edit to the selected preset changes the page; in landscape the list
                // redraws to show the new data.
                if (preset.getId() == currentPreset.getId()) {
                    currentPreset = preset;
                    if (portrait) {
                        presetButton.setPreset(currentPreset);
                    } else {
                        presetAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onPresetSelected(EqualizerPreset preset) {
                currentPreset = preset;
                // The sliders animate to the new values; in landscape the list selection is not
                // changed here.
                equalizerView.setEqualizerValuesWithAnimation(preset.getValues());
                if (portrait) {
                    saveButton.setEnabled((currentPreset.getId() == -1L));
                    presetButton.setPreset(preset);
                }
            }

            @Override
            protected void onSaveCompleted(EqualizerPreset newPreset) {
                // A newly saved preset becomes the selection; in landscape it is appended to the
                // list and scrolled into view.
                currentPreset = newPreset;
                presetStore.selectPreset(currentPreset);
                EffectService.selectPreset(getContext(), currentPreset);
                if (portrait) {
                    saveButton.setEnabled(currentPreset.getId() == -1L);
                    presetButton.setPreset(newPreset);
                } else {
                    presetAdapter.add(currentPreset);
                    presetAdapter.setSelectedItem(currentPreset);
                    presetList.smoothScrollToPosition(presetAdapter.getPosition(currentPreset));
                }
            }

            @Override
            protected void onSelectionStarted() {
                super.onSelectionStarted();
            }

            @Override
            protected void onSelectionFinished() {
                // Reverses the fade that the preset button click started.
                if (portrait) {
                    hidePresetList();
                }

            }
        };
    }

    private void initEqualizerView() {
        equalizerView = findViewById(R.id.equalizer_view_eq);

        if (portrait) {
            initPresetButtons();
        } else {
            initPresetList();
        }
    }

    private void initPresetList() {
        presetList = findViewById(R.id.equalizer_preset_list);

        android.support.v7.app.AppCompatActivity activity = ActivityUtils.requireAppCompatActivity(EqualizerPage.this);
        presetAdapter = new PresetListAdapter(activity, equalizerView, presetManager.getPresets(), currentPreset);

        presetList.setAdapter(presetAdapter);
        presetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View component, int position, long id) {

                // Null items and clicks on the preset id already selected are ignored.
                EqualizerPreset preset = (EqualizerPreset) presetAdapter.getItem(position);

                if (preset == null) {
                    return;
                }
                if (currentPreset == null || currentPreset.getId() != preset.getId()) {

                    currentPreset = preset;
                    presetManager.selectPreset(preset);
                    EffectService.selectPreset(getContext(), preset);
                    presetAdapter.setSelectedItem(preset);
                    equalizerView.setEqualizerValuesWithAnimation(preset.getValues());
                }
            }
        });
    }

    private void initPresetButtons() {
        presetButton = findViewById(R.id.equalizer_view_preset_button);
        if (presetButton != null) {

            presetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the preset picker and fades out the preset and save buttons while it
                    // shows.
                    PresetListActivity.startForPreset(getContext(), currentPreset);
                    showPresetList();
                }
            });
        }

        saveButton = findViewById(R.id.equalizer_view_save_button);
        if (saveButton != null) {

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final android.support.v7.app.AppCompatActivity fragmentActivity = ActivityUtils.requireAppCompatActivity(EqualizerPage.this);

                    // The dialog carries the sliders' current values to be saved as a new preset.
                    DialogCallbacks.newInstance(
                        40,
                        R.string.dialog_create_preset_title,
                        R.string.dialog_create_preset_positive_button,
                        android.R.string.cancel,
                        R.string.dialog_create_preset_hint,
                        null,
                        CreatePresetDialog.createExtra(equalizerView.getEqualizerValues()))
                        .show(fragmentActivity.getSupportFragmentManager(), null);

                }
            });
        }

        // The animators are created only here, so showPresetList and hidePresetList must be
        // reached only from portrait code.
        initAnimators();
    }

    protected void showPresetList() {
        // Cancelling the other direction first keeps both from running at once; a restarted
        // animator begins from its fixed start value, not from where the cancelled one stopped.
        presetOutAnimator.cancel();
        if (!presetInAnimator.isRunning()) {
            presetInAnimator.start();
        }
    }

    protected void hidePresetList() {
        presetInAnimator.cancel();

        if (!presetOutAnimator.isRunning()) {
            presetOutAnimator.start();
        }
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.view_equalizer, this);
    }

    @Override
    public void onEqualizerValuesChanged(float[] values) {
        // ignore
    }

    @Override
    public void onSelectorValueChanged(short band, float value) {
        // The band change goes to the store first, then the current preset is sent to the effect
        // service.
        presetStore.setBand(band, value);
        EffectService.selectPreset(getContext(), currentPreset);
    }

    @Override
    public void onSelectorPressed(EqualizerView.Selector selector) {

        // Already on the manual preset, so the band is edited in place.
        if (currentPreset.getId() == -1L) {
            return;
        }

        // Cloning gives the manual preset its own array instead of the saved preset's.
        float[] mValues = currentPreset.getValues().clone();
        currentPreset = presetManager.getManualPreset();
        currentPreset.setValues(mValues);
        // Here presetManager, not presetStore, records the selection.
        presetManager.selectPreset(currentPreset);
        EffectService.selectPreset(getContext(), currentPreset);

        if (portrait) {
            presetButton.setPreset(currentPreset);
            saveButton.setEnabled(true);
        } else {
            presetAdapter.setSelectedItem(currentPreset);
            // Scrolls to the top only when the first row is out of view.
            if (presetList.getFirstVisiblePosition() != 0) {
                presetList.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (presetReceiver != null) {
            PresetEventReceiver.register(presetReceiver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (presetReceiver != null) {
            PresetEventReceiver.unregister(presetReceiver);
        }
        // Presets are written out each time the page leaves the window.
        EqualizerManagerHolder.getInstance(getContext()).savePresets();
        super.onDetachedFromWindow();
    }

    public void setPresetSelectionProgress(float progress) {
        if (portrait) {
            // Progress 1, with the list shown, makes the buttons fully transparent and 0 makes
            // them opaque; in landscape nothing changes.
            float inverseProgress = 1.0f - progress;
            ViewHelper.setAlpha(saveButton, inverseProgress);
            ViewHelper.setAlpha(presetButton, inverseProgress);
        }
    }
}

package com.belberio.equalizerplus.equalizer;

import android.support.wearable.view.o;
import android.support.wearable.view.w;

import com.belberio.equalizerplus.WearableService;

class PresetClickListener implements o {

    final EqualizerActivity activity;

    PresetClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    /**
     * The adapter's selected id is updated before WearableService.selectPreset, so the tapped row
     * can show as selected before new preset data arrives.
     */
    @Override
    public void a(w viewHolder) {
        int adapterPosition = viewHolder.f();

        long presetId = activity.presetAdapter.b(adapterPosition);
        activity.presetAdapter.setSelectedPresetId(presetId);

        activity.presetAdapter.d();

        WearableService.selectPreset(activity, presetId);
    }

    @Override
    public void a() {
        // nothing to do.
    }

}

/*
 * Handles a tap on a preset row. It takes the row's preset id, makes it the adapter's selection,
 * redraws the list right away and sends the id on through WearableService.selectPreset.
 */
package com.belberio.equalizerplus.equalizer;

import android.support.wearable.view.WearableListView;

import com.belberio.equalizerplus.WearableService;

class PresetClickListener implements WearableListView.ClickListener {

    final EqualizerActivity activity;

    PresetClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        int adapterPosition = viewHolder.getAdapterPosition();

        // The stable item id is the preset id, not the row position.
        long presetId = activity.presetAdapter.getItemId(adapterPosition);
        activity.presetAdapter.setSelectedPresetId(presetId);

        activity.presetAdapter.notifyDataSetChanged();

        WearableService.selectPreset(activity, presetId);
    }

    @Override
    public void onTopEmptyRegionClick() {
        // nothing to do.
    }

}

package com.belberio.equalizerplus.equalizer;

/**
 * Posted with postOnAnimation, so adapter notifyDataSetChanged() runs on the next frame.
 */
class PresetApplier implements Runnable {

    final EqualizerActivity activity;

    PresetApplier(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.presetAdapter.notifyDataSetChanged();
    }
}

/*
 * On every progress change, whether from the user or from code, turns the seek bar position into a
 * fraction of its maximum and hands it to the bass boost manager. The touch tracking callbacks do
 * nothing.
 */
package com.belberio.equalizerplus.effects.bassboost.ui;

import android.widget.SeekBar;

import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.bassboost.BassboostManager;

public class BassboostOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = "BassboostOnSeekBarChangeListener";

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        BassboostManager bassboostManager = ((BassboostManager)EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_BASSBOOST));

        // For example, progress 25 with a maximum of 100 gives 0.25, which becomes a strength of
        // 250.
        float rateProgress = (((float) progress) / seekBar.getMax());

        bassboostManager.updateLevel(rateProgress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

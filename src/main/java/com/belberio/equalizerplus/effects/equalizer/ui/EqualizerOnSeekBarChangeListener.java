/*
 * Maps one of five equalizer band sliders to a band level. Each listener is bound at construction
 * to a band index (0 to 4) and a label. On every progress change it turns the slider position into
 * a fraction of its maximum, passes that to the equalizer manager and shows it as a percentage.
 */
package com.belberio.equalizerplus.effects.equalizer.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.equalizer.EqualizerManager;

import java.text.DecimalFormat;

public class EqualizerOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	
	private final static String TAG = "EqualizerOnSeekBarChangeListener";

	public final static short EQUALIZER_ONE = 0;
	public final static short EQUALIZER_TWO = 1;
	public final static short EQUALIZER_THREE = 2;
	public final static short EQUALIZER_FOUR = 3;
	public final static short EQUALIZER_FIVE = 4;
	public final static int EQUALIZER_NUMBER = 5;
	
	private short equalizer;
	private TextView textView;
	
	/**
	 * Constructor of custom SeekBar listener
	 * @param equalizerNumber must be one value of static equalizer variables of this class.
	 * @param textView
	 */
	public EqualizerOnSeekBarChangeListener(short equalizerNumber, TextView textView) {
		equalizer = equalizerNumber;
		this.textView = textView;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The level is a fraction of the slider's own maximum, so sliders with any max give 0.0 to
		// 1.0; progress 37 of max 50 gives 0.74.
		float levelFloat = (float) progress / (float) seekBar.getMax();
		
		// fromUser is not checked, so programmatic setProgress calls also push the level to the
		// manager.
		EqualizerManager manager = (EqualizerManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER);
		manager.updateLevelBand(equalizer, levelFloat);
		
		// The pattern keeps at most one decimal: progress 1 of max 3 gives 0.3333, and 33.33 shows
		// as "33.3", while 0.5 shows as "50".
		DecimalFormat df = new DecimalFormat("###.#");
		textView.setText(df.format(levelFloat * 100.0));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}

/*
 * Asks for a name and stores the current equalizer settings as a new preset through the equalizer
 * manager. Only Save and Cancel buttons are set. Unlike the edition dialog, it refreshes no list
 * after saving.
 */
package com.belberio.equalizerplus.effects.equalizer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.equalizer.EqualizerManager;

/**
 * Dialog Box to enter the preset name while saving it.
 */
public class PresetSavingAlertDialog extends AlertDialog {

	private EditText editText;
	
	public PresetSavingAlertDialog(Context context) {
		super(context);
		
		LayoutInflater inflater = getLayoutInflater();
		// The root is null because setView attaches the view to the dialog's container.
		View view = inflater.inflate(R.layout.presets_popup_layout, null);
		
		editText = (EditText) view.findViewById(R.id.editTextPresetsSave);
		
		setTitle(R.string.preset_popup_title);
		this.setView(view);
		this.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnCancelClickListener());
		this.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.save), new OnOkClickListener());
	}
	
	class OnOkClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			
			String name = editText.getText().toString();
			
			// Empty text saves nothing, and the dialog still closes.
			if (name != null && name.length() != 0) {				
				EqualizerManager equalizerManager = (EqualizerManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER);
				equalizerManager.savePreset(name);
			}
			
			// The dialog closes on every Save press, whether or not a preset was stored.
			dismiss();
		}
		
	}
	
	class OnCancelClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			
			dismiss();
		}
		
	}
}

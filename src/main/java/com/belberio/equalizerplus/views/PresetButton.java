/*
 * A preset tile that inflates a layout with an icon, a name label and a background view; setPreset
 * fills the icon and label from an EqualizerPreset.
 */
package com.belberio.equalizerplus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * View that contains a preset button.
 */
public class PresetButton extends RelativeLayout {

	protected ImageView icon;
	protected TextView nameView;
	protected View background;

	public PresetButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	protected void initView(Context context) {
		View viewRoot = inflate(context, R.layout.custom_view_preset_button, this);
		icon = viewRoot.findViewById(R.id.preset_button_icon);
		nameView = viewRoot.findViewById(R.id.preset_button_name);
		background = viewRoot.findViewById(R.id.preset_button_bg);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Clicks are taken by the background child, not by this view, so the listener receives
		// that child as its View argument.
		background.setOnClickListener(listener);
	}

	public void setPreset(EqualizerPreset preset) {
		// With a null preset the view keeps its previous icon and name.
		if (preset != null) {
			// update view.
			icon.setImageResource(preset.getImageRes());
			nameView.setText(preset.getName());

			// invalidate myself.
			invalidate();
		}
	}

}

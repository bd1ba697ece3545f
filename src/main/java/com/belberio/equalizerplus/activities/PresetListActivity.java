package com.belberio.equalizerplus.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belberio.equalizerplus.adapters.PresetSimpleAdapter;
import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.receivers.PresetEventReceiver;
import com.belberio.equalizerplus.services.EffectService;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * The list of presets that the equalizer page's preset button opens. A tap selects the preset,
 * has {@link EffectService} apply it and tells the page; the page is also told when the list
 * closes.
 */
public class PresetListActivity extends AppCompatActivity {

	/**
	 * Id of the preset shown as selected.
	 */
	private static final String EXTRA_PRESET_ID = "PresetListActivity.Extras.EXTRA_PRESET_ID";

	/**
	 * Opens the list with the given preset selected.
	 *
	 * @param context
	 *            the context to start from
	 * @param preset
	 *            the preset shown as selected
	 */
	public static void startForPreset(Context context, EqualizerPreset preset) {
		Intent intent = new Intent(context, PresetListActivity.class);
		intent.putExtra(EXTRA_PRESET_ID, preset.getId());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preset_list);

		final EqualizerManager presetManager = EqualizerManagerHolder.getInstance(this);
		EqualizerPreset selected = presetManager.getPresetById(getIntent().getLongExtra(EXTRA_PRESET_ID, -1));
		final PresetSimpleAdapter adapter = new PresetSimpleAdapter(this, presetManager.getPresets(), selected);

		ListView listView = findViewById(R.id.activity_preset_list_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EqualizerPreset preset = adapter.getItem(position);
				presetManager.selectPreset(preset);
				EffectService.selectPreset(PresetListActivity.this, preset);
				PresetEventReceiver.sendPresetSelected(PresetListActivity.this, preset);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		PresetEventReceiver.sendSelectionFinished(this);
		super.onDestroy();
	}
}

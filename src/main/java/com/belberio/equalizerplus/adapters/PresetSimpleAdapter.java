/*
 * Binds equalizer presets to simple rows showing a title and an icon, and marks the chosen row as
 * selected. initView looks up the two child views once and stores them in a holder on the row's
 * tag. bindView reads that holder back with getTag, so initView must have run on a view before
 * bindView receives it.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

public class PresetSimpleAdapter extends SelectableArrayAdapter {

    protected EqualizerManager presetStore;

    public PresetSimpleAdapter(Context context, List<EqualizerPreset> presetList, EqualizerPreset selectedPreset) {
        super(context, R.layout.row_preset_simple, presetList, selectedPreset);
        // The manager comes from the holder using the application context, not the context passed
        // in by the caller.
        presetStore = EqualizerManagerHolder.getInstance(context.getApplicationContext());
    }

    @Override
    void initView(View view) {
        PresetViewHolder viewHolder = new PresetViewHolder();

        // Init widget
        viewHolder.titleView = view.findViewById(R.id.row_preset_simple_title);
        viewHolder.iconView = view.findViewById(R.id.row_preset_simple_icon);

        //set holder to view
        view.setTag(viewHolder);

    }

    @Override
    void bindView(View view, int position) {
        EqualizerPreset preset = getItem(position);
        PresetViewHolder viewHolder = (PresetViewHolder) view.getTag();
        viewHolder.titleView.setText(preset.getName()); //title
        viewHolder.iconView.setImageResource(preset.getImageRes());

        // selectedPosition is inherited state. setSelected lets selector-based styles in the
        // layout change the title's look, and the else branch clears it because a recycled row may
        // still carry an earlier selection.
        if (selectedPosition == position) {
            // Select view let the layout select defaults textviews
            viewHolder.titleView.setSelected(true);
        } else {
            // unselect view
            viewHolder.titleView.setSelected(false);
        }
    }

    private static class PresetViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}

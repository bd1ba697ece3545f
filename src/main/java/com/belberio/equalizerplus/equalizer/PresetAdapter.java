/*
 * Supplies the preset rows of the WearableListView from two parallel arrays, names and ids, plus
 * the id of the selected preset. applyPresetData fills the arrays through setPresets, and
 * PresetClickListener moves the selection. Neither call redraws, so the caller must notify the
 * adapter afterwards. Binding picks each row's icon from its id, and the row whose id equals the
 * selected id gets the selected background and icon tint.
 */
package com.belberio.equalizerplus.equalizer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belberio.equalizerplus.icons.PresetIconMapper;
import com.belberio.equalizerplusforandroidpro.R;

class PresetAdapter extends WearableListView.Adapter {

    private String[] presetNames;
    /**
     * Index i of presetNames and presetIds describes the same row; setPresets keeps the two
     * lengths equal.
     */
    private long[] presetIds;
    /**
     * No row is highlighted if this value matches none of presetIds.
     */
    private long selectedPresetId;
    private LayoutInflater inflater;
    private Drawable selectedBackground;
    private Drawable normalBackground;
    /**
     * Colour filters for the icon, separate from the title colours that EqualizerPresetListItem
     * uses.
     */
    private int selectedColor;
    private int normalColor;

    public PresetAdapter(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        this.inflater = LayoutInflater.from(context);
        // Starting empty lets getItemCount() return 0 before any preset data arrives.
        this.presetNames = new String[0];
        this.presetIds = new long[0];
        // Item ids are preset ids, so each id should appear only once for the ids to stay stable.
        setHasStableIds(true);
        this.normalBackground = context.getDrawable(R.drawable.bg_row_preset_normal);
        this.selectedBackground = context.getDrawable(R.drawable.bg_row_preset_selected);

        Resources resources = context.getResources();
        normalColor = resources.getColor(R.color.activity_equalizer_icon_color_filter_normal);
        selectedColor = resources.getColor(R.color.activity_equalizer_icon_color_filter_selected);
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the list adds the row view itself.
        View view = inflater.inflate(R.layout.row_preset, parent, false);
        return new PresetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        PresetViewHolder presetHolder = (PresetViewHolder) holder;

        String presetName = presetNames[position];
        long presetId = presetIds[position];
        int iconId = PresetIconMapper.iconForPresetId(presetId);

        // Both branches set the background and the tint, so a recycled row never keeps the
        // previous row's highlight. Example: with selectedPresetId 103, the row with id 103 gets
        // the selected look and icon_electro.
        if (presetId == selectedPresetId) {
            presetHolder.presetIcon.setBackground(selectedBackground);
            presetHolder.presetIcon.setColorFilter(selectedColor);
        } else {
            presetHolder.presetIcon.setBackground(normalBackground);
            presetHolder.presetIcon.setColorFilter(normalColor);
        }

        presetHolder.presetIcon.setImageResource(iconId);
        presetHolder.presetName.setText(presetName);
        holder.itemView.setTag(position);
    }

    @Override
    public long getItemId(int position) {
        return presetIds[position];
    }

    @Override
    public int getItemCount() {
        return presetNames.length;
    }

    public void setPresets(String[] presetNames, long[] presetIds, long selectedPresetId) {
        // All checks run before any field changes, so a rejected call leaves the previous rows and
        // selection intact. Empty arrays of equal length are accepted and give an empty list.
        if(presetNames == null) {
            throw new IllegalArgumentException("Preset names cannot be null");
        }

        if(presetIds == null) {
            throw new IllegalArgumentException("Preset ids cannot be null");
        }

        if(presetNames.length != presetIds.length) {
            throw new IllegalArgumentException("Preset names and preset ids cannot have different lengths");
        }

        this.selectedPresetId = selectedPresetId;
        // Copies are kept so later changes to the caller's arrays do not alter the rows already
        // bound.
        this.presetNames = new String[presetNames.length];
        this.presetIds = new long[presetIds.length];

        System.arraycopy(presetNames, 0, this.presetNames, 0, presetNames.length);
        System.arraycopy(presetIds, 0, this.presetIds, 0, this.presetIds.length);
    }

    /**
     * Does not redraw. PresetClickListener calls notifyDataSetChanged() afterwards.
     */
    public void setSelectedPresetId(long selectedPresetId) {
        this.selectedPresetId = selectedPresetId;
    }
}

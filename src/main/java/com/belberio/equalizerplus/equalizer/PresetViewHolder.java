/*
 * Holds one row's name and icon views, found once when the holder is built, so PresetAdapter can
 * bind rows without searching the view tree each time.
 */
package com.belberio.equalizerplus.equalizer;

import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.equalizerplusforandroidpro.R;

class PresetViewHolder extends WearableListView.ViewHolder {
    
    public TextView presetName;
    public ImageView presetIcon;

    public PresetViewHolder(View itemView) {
        super(itemView);
        presetName = itemView.findViewById(R.id.row_preset_name);
        presetIcon = itemView.findViewById(R.id.row_preset_icon);
    }
}

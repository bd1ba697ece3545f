/*
 * Caches the six child views of one rewarded action row so RewardedActionAdapter can rebind
 * recycled rows without repeated lookups.
 */
package com.belberio.equalizerplus.store.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * ViewHolder used for each item of the rewarded action list view.
 */
public class RewardedActionViewHolder {
    public ImageView image;
    public TextView description;
    public TextView price;
    public TextView action;

    public LinearLayout buttonToDo;
    public RelativeLayout buttonAlreadyDone;

    /**
     * Used by the adapter, which fills the public fields right after inflating a row.
     */
    public RewardedActionViewHolder() {
    }

    /**
     * Sets all six views in one call.
     */
    public RewardedActionViewHolder(ImageView image, TextView description, TextView price, TextView action, LinearLayout buttonToDo, RelativeLayout buttonAlreadyDone) {
        this.image = image;
        this.description = description;
        this.price = price;
        this.action = action;
        this.buttonToDo = buttonToDo;
        this.buttonAlreadyDone = buttonAlreadyDone;
    }
}

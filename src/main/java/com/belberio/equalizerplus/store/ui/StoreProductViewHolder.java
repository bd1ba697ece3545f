/*
 * Holds the five child views of a store product row so StoreProductAdapter can rebind recycled
 * rows without looking them up again.
 */
package com.belberio.equalizerplus.store.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class StoreProductViewHolder {
    public ImageView image;
    public TextView name;
    public TextView description;
    public TextView action;
    public ImageView saleIcon;

    /**
     * Used by the adapter, which then fills the public fields.
     */
    public StoreProductViewHolder() {
    }

    public StoreProductViewHolder(ImageView image, TextView name, TextView description, TextView action, ImageView saleIcon) {
        this.image = image;
        this.name = name;
        this.description = description;
        this.action = action;
        this.saleIcon = saleIcon;
    }
}

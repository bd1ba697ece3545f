package com.belberio.equalizerplus.views.library;

import android.widget.ImageView;

/**
 * Base view holder for library items.
 */
public abstract class BaseLibraryViewHolder<T> {

    /**
     * Bound entry. The Artist and Track holders act on it directly.
     */
    public T item;

    public ImageView cover;

}

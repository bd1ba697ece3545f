package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belberio.equalizerplus.views.library.BaseLibraryViewHolder;

import app.cache.CoverCache;
import app.model.MediaItem;

/**
 * Base for library lists whose rows show a cover. Subclasses choose which MediaItem the cover is
 * looked up for.
 */
public abstract class CoverLibraryAdapter<T> extends ArrayAdapter<T> {

    private Context appContext;
    protected int placeholderResId;

    public CoverLibraryAdapter(Context context, int resource, int placeholderResId) {
        super(context, resource);
        this.appContext = context.getApplicationContext();
        this.placeholderResId = placeholderResId;
    }

    protected abstract MediaItem getCoverItem(int position);

    protected void bindCover(BaseLibraryViewHolder<T> viewHolder, int position) {
        T itemData = getItem(position);
        MediaItem item = getCoverItem(position);

        // The row item is set before the cover loads, so the holder always refers to the entry at
        // this position.
        viewHolder.item = itemData;

        // Load of cover
        loadCover(viewHolder, itemData, item);
    }

    private void loadCover(BaseLibraryViewHolder<T> viewHolder, T itemData, MediaItem item) {
        String cover_resolver = CoverCache.getCover(item);

        // With no cover, the placeholder is set directly and no load request is made.
        if (cover_resolver == null) {
            // No cover for this item, show the placeholder.
            viewHolder.cover.setImageResource(placeholderResId);
        } else {
            // Cover found, request it.
            b.a.a.g.v(getContext()).r(cover_resolver).I().S(placeholderResId).O(placeholderResId).w(viewHolder.cover);
        }
    }
}

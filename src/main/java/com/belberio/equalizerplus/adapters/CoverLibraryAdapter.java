package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belberio.equalizerplus.views.library.BaseLibraryViewHolder;
import com.bumptech.glide.Glide;

import app.cache.CoverCache;
import app.model.LibraryItem;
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

    protected abstract LibraryItem getCoverItem(int position);

    protected void bindCover(BaseLibraryViewHolder<T> viewHolder, int position) {
        T itemData = getItem(position);
        LibraryItem item = getCoverItem(position);

        // The row item is set before the cover loads, so the holder always refers to the entry at
        // this position.
        viewHolder.item = itemData;

        // Load of cover
        loadCover(viewHolder, itemData, item);
    }

    private void loadCover(BaseLibraryViewHolder<T> viewHolder, T itemData, LibraryItem item) {
        // Only the local library's items go through the cover cache; others give their own art.
        String coverUrl = item instanceof MediaItem ? CoverCache.getCover((MediaItem) item) : item.getArtUrl(-1, -1);

        // With no cover, the placeholder is set directly and no load request is made.
        if (coverUrl == null) {
            // No cover for this item, drop any pending load and show the placeholder.
            Glide.clear(viewHolder.cover);
            viewHolder.cover.setImageResource(placeholderResId);
        } else {
            // Cover found, request it.
            Glide.with(getContext()).load(coverUrl).centerCrop().placeholder(placeholderResId).error(placeholderResId).into(viewHolder.cover);
        }
    }
}

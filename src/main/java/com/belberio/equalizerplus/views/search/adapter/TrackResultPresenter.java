/*
 * Shows track search results beneath the per-source headers built by the base presenter. The
 * adapter is made during the base constructor and reads the shared groups array, which loadPage
 * fills before it notifies the adapter. createView runs only for rows the list cannot recycle.
 * bindView hands the track to the holder's own bind method and then loads a cover image.
 */
package com.belberio.equalizerplus.views.search.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import app.cache.CoverCache;
import app.model.MediaItem;
import app.model.Track;

import com.belberio.equalizerplus.views.library.TrackLibraryViewHolder;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * The track result presenter.
 */
public class TrackResultPresenter extends BaseSearchResultPresenter<Track> {

    /**
     * Constructor.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public TrackResultPresenter(Context context) {
        super(context);
    }

    /**
     * Called from the base constructor, so this must set adapter or construction throws.
     */
    @Override
    protected void initAdapter(SparseArray<ResultGroup<Track>> groups) {
        adapter = new TrackAdapter(groups);
    }

    /**
     * The adapter for this presenter.
     */
    private static class TrackAdapter extends BaseResultAdapter<Track> {

        /**
         * Constructor.
         *
         * @param groups The map containing the data.
         */
        public TrackAdapter(SparseArray<ResultGroup<Track>> groups) {
            super(groups);
        }

        @Override
        protected void bindView(int i, View convertView, Track mTrack) {
            // The tag is the holder attached in createView for this recycled track row.
            TrackLibraryViewHolder viewHolder = (TrackLibraryViewHolder) convertView.getTag();
            viewHolder.bind(mTrack);
            viewHolder.item = mTrack;

            // A track that is not a MediaItem loads null, leaving the track placeholder in place.
            Glide.with(convertView.getContext())
                    .load(mTrack instanceof MediaItem ? CoverCache.getCover((MediaItem) mTrack) : null)
                    .placeholder(R.drawable.ic_cover_track_small)
                    .centerCrop()
                    .into(viewHolder.cover);
        }

        @Override
        protected View createView(int index, Track item, ViewGroup parent) {
            View result = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_track_library, parent, false);
            // The holder is stored as the tag so bindView can reach it when this row is recycled
            // for another track.
            TrackLibraryViewHolder viewHolder = new TrackLibraryViewHolder(result);
            result.setTag(viewHolder);
            result.setBackgroundResource(R.drawable.bg_row_multi_source_search_result);

            return result;
        }
    }

}

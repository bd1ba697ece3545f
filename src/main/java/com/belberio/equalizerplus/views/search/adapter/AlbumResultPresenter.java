/*
 * Shows album search results grouped by music source. The base presenter supplies the list, the
 * header rows and the loading and empty views, and this file adds only the album rows. The base
 * constructor calls initAdapter before any view is inflated. The adapter built there reads the
 * same groups array that loadPage fills later, so each notifyDataSetChanged shows new albums.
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
import app.model.Album;

import com.belberio.equalizerplus.views.library.AlbumLibraryViewHolder;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * Search result presenter for albums.
 */
public class AlbumResultPresenter extends BaseSearchResultPresenter<Album> {

    /**
     * Constructor.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public AlbumResultPresenter(Context context) {
        super(context);
    }

    /**
     * Runs from inside the base constructor, so it may only assign adapter; leaving adapter null
     * makes initViews throw IllegalStateException.
     */
    @Override
    protected void initAdapter(SparseArray<ResultGroup<Album>> groups) {
        adapter = new AlbumAdapter(groups);
    }

    /**
     * Album adapter for this presenter.
     */
    private static class AlbumAdapter extends BaseResultAdapter<Album> {

        /**
         * Constructor.
         *
         * @param groups The map of group containing the data.
         */
        public AlbumAdapter(SparseArray<ResultGroup<Album>> groups) {
            super(groups);
        }

        @Override
        protected void bindView(int i, View convertView, Album mAlbum) {
            // The holder is the tag set in createView; the base adapter hands only album rows
            // here, never header rows, so the cast holds.
            AlbumLibraryViewHolder viewHolder = (AlbumLibraryViewHolder) convertView.getTag();

            // The first count picks the plural form and the second fills in the number, so 1 track
            // gets the singular text and 12 the plural one.
            String tracks = convertView.getResources().getQuantityString(
                    R.plurals.row_album_library_number_of_tracks,
                    mAlbum.getTrackCount(), mAlbum.getTrackCount());

            viewHolder.album = mAlbum;
            viewHolder.artistView.setText(mAlbum.getArtistName());
            viewHolder.titleView.setText(mAlbum.getAlbumName());
            viewHolder.trackCountView.setText(tracks);

            // Only albums whose source id is 0 show the overflow button; INVISIBLE keeps the
            // button's space in the row.
            int overflowVisibility = viewHolder.album.getSourceId() != 0 ?
                    View.INVISIBLE :
                    View.VISIBLE;
            viewHolder.overflowButton.setVisibility(overflowVisibility);

            // Albums that are not a MediaItem load null, so only the placeholder shows.
            Glide.with(convertView.getContext())
                    .load(mAlbum instanceof MediaItem ? CoverCache.getCover((MediaItem) mAlbum) : null)
                    .placeholder(R.drawable.ic_cover_album_small)
                    .centerCrop()
                    .into(viewHolder.cover);
        }

        @Override
        protected View createView(int index, Album item, ViewGroup parent) {
            View result = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_album_library, parent, false);
            AlbumLibraryViewHolder viewHolder = new AlbumLibraryViewHolder(result);
            result.setTag(viewHolder);
            result.setBackgroundResource(R.drawable.bg_row_multi_source_search_result);

            return result;
        }
    }

}

/*
 * Shows artist search results, one header per music source followed by up to three artist rows,
 * and the base presenter builds the headers and the list around them. The base constructor calls
 * initAdapter to create the adapter over the shared groups array. ListView then asks for a new row
 * through createView only when it has none to recycle, and it refills every row through bindView.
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
import app.model.Artist;

import com.belberio.equalizerplus.views.library.ArtistLibraryViewHolder;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * Search result presenter for Artists.
 */
public class ArtistResultPresenter extends BaseSearchResultPresenter<Artist> {

    /**
     * Constructor.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public ArtistResultPresenter(Context context) {
        super(context);
    }

    /**
     * Called during the base constructor before the layout is inflated, so only the adapter field
     * may be set here.
     */
    @Override
    protected void initAdapter(SparseArray<ResultGroup<Artist>> groups) {
        adapter = new ArtistAdapter(groups);
    }

    /**
     * The adapter for this presenter.
     */
    private static class ArtistAdapter extends BaseResultAdapter<Artist> {

        /**
         * Constructor.
         *
         * @param groups The map containing the data.
         */
        public ArtistAdapter(SparseArray<ResultGroup<Artist>> groups) {
            super(groups);
        }

        @Override
        protected void bindView(int i, View convertView, Artist mArtists) {
            // The tag holds the ArtistLibraryViewHolder that createView attached when it built
            // this row.
            ArtistLibraryViewHolder viewHolder = (ArtistLibraryViewHolder) convertView.getTag();

            viewHolder.item = mArtists;
            viewHolder.nameView.setText(mArtists.getArtistName());

            // A source id other than 0 hides the overflow button but keeps its space.
            int overflowVisibility = viewHolder.item.getSourceId() != 0 ?
                    View.INVISIBLE :
                    View.VISIBLE;
            viewHolder.overflowButton.setVisibility(overflowVisibility);

            // A recycled row gets a new cover request for its ImageView; anything that is not a
            // MediaItem loads null and keeps the artist placeholder.
            Glide.with(convertView.getContext())
                    .load(mArtists instanceof MediaItem ? CoverCache.getCover((MediaItem) mArtists) : null)
                    .placeholder(R.drawable.ic_cover_artist_small)
                    .centerCrop()
                    .into(viewHolder.cover);
        }

        @Override
        protected View createView(int index, Artist item, ViewGroup parent) {
            View result = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_artist_library, parent, false);
            ArtistLibraryViewHolder viewHolder = new ArtistLibraryViewHolder(result);
            result.setTag(viewHolder);
            result.setBackgroundResource(R.drawable.bg_row_multi_source_search_result);

            return result;
        }
    }

}

/*
 * Shows playlist search results under the per-source headers built by the base presenter. The
 * adapter is created during the base constructor over the groups array that loadPage fills. Each
 * playlist row is inflated once in createView with its holder stored as the tag, and bindView then
 * writes the name, track count and overflow state. Unlike the other result rows, playlist rows
 * load no cover image.
 */
package com.belberio.equalizerplus.views.search.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.CatalogItem;

import com.belberio.equalizerplus.views.library.PlaylistLibraryViewHolder;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * The playlist result presenter.
 */
public class PlaylistResultPresenter extends BaseSearchResultPresenter<CatalogItem> {

    /**
     * Constructor.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public PlaylistResultPresenter(Context context) {
        super(context);
    }

    /**
     * Invoked by the base constructor; the adapter must be non-null when this returns or
     * construction fails with IllegalStateException.
     */
    @Override
    protected void initAdapter(SparseArray<ResultGroup<CatalogItem>> groups) {
        adapter = new PlaylistAdapter(groups);
    }

    /**
     * The playlist adapter.
     */
    private static class PlaylistAdapter extends BaseResultAdapter<CatalogItem> {

        /**
         * Constructor.
         *
         * @param groups The map containing the data.
         */
        public PlaylistAdapter(SparseArray<ResultGroup<CatalogItem>> groups) {
            super(groups);
        }

        @Override
        protected void bindView(int i, View convertView, CatalogItem mPlaylist) {
            // The cast relies on createView having tagged the row with a
            // PlaylistLibraryViewHolder.
            PlaylistLibraryViewHolder viewHolder = (PlaylistLibraryViewHolder) convertView.getTag();

            // The track count both selects the plural form and fills its placeholder, so 1 and 5
            // give different strings.
            String tracks = convertView.getResources().getQuantityString(
                    R.plurals.row_playlist_library_number_of_tracks,
                    mPlaylist.getTrackCount(), mPlaylist.getTrackCount());

            viewHolder.playlist = mPlaylist;
            viewHolder.nameView.setText(mPlaylist.getPlaylistName());
            viewHolder.trackCountView.setText(tracks);

            // Playlists from a source id other than 0 get an invisible overflow button.
            int overflowVisibility = viewHolder.playlist.getSourceId() != 0 ?
                    View.INVISIBLE :
                    View.VISIBLE;
            viewHolder.overflowButton.setVisibility(overflowVisibility);
        }

        @Override
        protected View createView(int index, CatalogItem item, ViewGroup parent) {
            // Passing the parent with false applies its layout params without attaching the row,
            // which ListView adds itself.
            View result = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_playlist_library, parent, false);
            PlaylistLibraryViewHolder viewHolder = new PlaylistLibraryViewHolder(result);
            result.setTag(viewHolder);
            result.setBackgroundResource(R.drawable.bg_row_multi_source_search_result);

            return result;
        }
    }

}

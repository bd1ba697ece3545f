/*
 * Shows albums as list rows, each wrapped in a SourceEntry together with its precomputed
 * track-count text. CoverLibraryAdapter loads each row's cover, and bindAlbumView fills in the
 * text fields of an AlbumLibraryViewHolder kept in the row's tag.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belberio.equalizerplus.model.SourceEntry;
import com.belberio.equalizerplus.views.library.AlbumLibraryViewHolder;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.Collection;

import app.model.Album;
import app.model.LibraryItem;
import app.model.AsyncResult;

/**
 * Adapter used to display all {@link SourceEntry}.
 */
public class AlbumAdapter extends CoverLibraryAdapter<SourceEntry> {

    protected final Resources resources;
    /**
     * Only its id is read here, to decide whether rows show the overflow button.
     */
    protected final AsyncResult libraryProvider;
    protected int coverHeight;
    protected int coverWidth;

    /**
     * Constructor.
     *
     * @param context               the current context.
     * @param provider the provider for the current library.
     */
    public AlbumAdapter(Context context, AsyncResult provider) {
        super(context, R.layout.row_album_library, R.drawable.ic_cover_album_small);

        resources = context.getResources();
        coverHeight = resources.getDimensionPixelSize(R.dimen.row_album_library_cover_height);
        coverWidth = resources.getDimensionPixelSize(R.dimen.row_album_library_cover_width);

        libraryProvider = provider;
    }

    @Override
    protected LibraryItem getCoverItem(int position) {
        // The cover comes from the wrapped album rather than from the SourceEntry itself.
        return getItem(position).getAlbum();
    }

    public void addAlbums(Collection<? extends Album> albums) {
        for (Album album : albums) {
            // The track count both selects the plural form and fills its placeholder. For example,
            // 1 picks the singular text and 12 picks the plural text showing 12.
            add(new SourceEntry(
                            album,
                            resources.getQuantityString(
                                    R.plurals.row_album_library_number_of_tracks,
                                    album.getTrackCount(),
                                    album.getTrackCount()
                            )
                    )
            );
        }
    }

    public void bindAlbumView(AlbumLibraryViewHolder viewHolder, int position) {
        // bindCover runs first, storing the item in the holder and starting the cover load before
        // the text is set.
        bindCover(viewHolder, position);

        SourceEntry item = getItem(position);

        viewHolder.album = item.getAlbum();
        viewHolder.artistView.setText(item.getArtistName());
        viewHolder.titleView.setText(item.getAlbumName());
        viewHolder.trackCountView.setText(item.getTrackCountText());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // View not inflated yet, do it and init holder
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album_library, parent, false);

            // Bind the holder
            AlbumLibraryViewHolder viewHolder = new AlbumLibraryViewHolder(convertView);
            // The holder is created only on inflation, and recycled rows reuse it from the tag.
            convertView.setTag(viewHolder);

            // Init menu button visibility
            int overFlowVisibility = (libraryProvider.getId() == 0
            ) ? View.VISIBLE : View.INVISIBLE;
            // Visibility is set only on inflation: visible when the provider id is 0, invisible
            // otherwise. The provider is fixed for the adapter's life, so recycled rows always
            // carry the right value.
            viewHolder.overflowButton.setVisibility(overFlowVisibility);
        }

        AlbumLibraryViewHolder viewHolder = (AlbumLibraryViewHolder) convertView.getTag();
        bindAlbumView(viewHolder, position);

        return convertView;
    }
}

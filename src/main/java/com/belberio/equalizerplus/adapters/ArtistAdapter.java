/*
 * Shows artists as list rows. The Artist objects are added directly, with no wrapper.
 * CoverLibraryAdapter loads each artist's cover, and bindArtistView sets the name on an
 * ArtistLibraryViewHolder kept in the row's tag.
 */
package com.belberio.equalizerplus.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belberio.equalizerplus.views.library.ArtistLibraryViewHolder;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

import app.model.Artist;
import app.model.LibraryItem;
import app.model.AsyncResult;

/**
 * Adapter used to display all {@link Artist}.
 */
public class ArtistAdapter extends CoverLibraryAdapter<Artist> {

    /**
     * Used only to decide on inflation whether rows show the overflow button.
     */
    protected final AsyncResult provider;

    /**
     * Constructor.
     *
     * @param context the current context.
     * @param provider the provider for the current library.
     */
    public ArtistAdapter(Context context, AsyncResult provider) {
        super(context, R.layout.row_artist_library, R.drawable.ic_cover_artist_small);
        this.provider = provider;
    }

    @Override
    protected LibraryItem getCoverItem(int position) {
        // The artist itself is the cover source, unlike AlbumAdapter, which unwraps an album.
        return getItem(position);
    }

    @SuppressLint("NewApi")
    public void addArtists(List<? extends Artist> artists) {
        // ArrayAdapter.addAll exists from Honeycomb on. Older versions add the artists one by one,
        // in the same order.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            addAll(artists);
        } else {
            for (Artist a : artists) {
                add(a);
            }
        }
    }

    public void bindArtistView(ArtistLibraryViewHolder viewHolder, int position) {
        // bindCover stores the artist in the holder and starts the cover load before the name is
        // set.
        bindCover(viewHolder, position);

        Artist artist = getItem(position);

        viewHolder.item = artist;
        viewHolder.nameView.setText(artist.getArtistName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // View not inflated yet, do it and init holder
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_artist_library, parent, false);

            // Bind the holder
            ArtistLibraryViewHolder viewHolder = new ArtistLibraryViewHolder(convertView);
            // The holder is created only on inflation, and recycled rows reuse it from the tag.
            convertView.setTag(viewHolder);

            // Init menu button visibility
            int overFlowVisibility = (provider.getId() == 0
            ) ? View.VISIBLE : View.INVISIBLE;
            // Visible only when the provider id is 0. Because this runs only on inflation and the
            // provider is final, recycled rows keep the right visibility.
            viewHolder.overflowButton.setVisibility(overFlowVisibility);
        }

        ArtistLibraryViewHolder viewHolder = (ArtistLibraryViewHolder) convertView.getTag();
        bindArtistView(viewHolder, position);

        return convertView;
    }
}

/*
 * Shows playlists as rows holding a name and a pluralised track count. addPlaylists wraps each
 * CatalogItem in a PlaylistRow whose label is built once from the resources. getView inflates a
 * row and its PlaylistLibraryViewHolder the first time, and bindView then copies the name, the
 * label and the playlist reference into that holder. Whether the overflow button shows depends on
 * the id of displaySettings, and it is decided only when a row is inflated.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.model.AsyncResult;
import app.model.CatalogItem;

import com.belberio.equalizerplus.views.library.PlaylistLibraryViewHolder;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.Collection;

public class PlaylistLibraryAdapter extends ArrayAdapter<PlaylistLibraryAdapter.PlaylistRow> {

	/**
	 * Taken from the constructor's context and used only to build the plural track-count labels.
	 */
	protected Resources resources;
	/**
	 * Only its id is read: a non-zero id hides the overflow button on every row.
	 */
	protected final AsyncResult displaySettings;

	public PlaylistLibraryAdapter(Context context, AsyncResult displaySettings) {
		super(context, R.layout.row_playlist_library);
		this.resources = context.getResources();
		this.displaySettings = displaySettings;
	}

	/**
	 * Pairs a playlist with its label, which is already formatted, so binding a row does no string
	 * formatting.
	 */
	public static class PlaylistRow {
		protected CatalogItem playlist;
		protected String trackCountLabel;

		public PlaylistRow(CatalogItem playlist, String quantityString) {
			this.playlist = playlist;
			this.trackCountLabel = quantityString;
		}

		public String getName() {
			return playlist.getPlaylistName();
		}

		public String getTrackCountLabel() {
			return trackCountLabel;
		}

		public CatalogItem getPlaylist() {
			return playlist;
		}
	}

	public void addPlaylists(Collection<? extends CatalogItem> playlists) {
		for (CatalogItem playlist : playlists) {
			// The count is passed twice: the first picks the plural form and the second fills the
			// number into the text, so 1 gives the singular form and 5 gives the plural form
			// showing "5".
			String trackCountLabel = resources
					.getQuantityString(
							R.plurals.row_playlist_library_number_of_tracks,
							playlist.getTrackCount(), playlist.getTrackCount());
			add(new PlaylistRow(playlist, trackCountLabel));
		}
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_playlist_library, parent, false);

			// create the view holder
			PlaylistLibraryViewHolder viewHolder = new PlaylistLibraryViewHolder(
					convertView);
			convertView.setTag(viewHolder);

			// Setting this only at inflation is enough because displaySettings is final, so a
			// recycled row already has the right visibility.
			int overflowVisibility = displaySettings.getId() != 0 ? View.INVISIBLE : View.VISIBLE;
			viewHolder.overflowButton.setVisibility(overflowVisibility);
		}

		bindView((PlaylistLibraryViewHolder) convertView.getTag(), position);
		return convertView;
	}

	public void bindView(PlaylistLibraryViewHolder viewHolder, int position) {
		PlaylistRow playlistRow = getItem(position);
		// The holder keeps the playlist of the row it currently shows, so on a recycled row this
		// is replaced at every bind.
		viewHolder.playlist = playlistRow.getPlaylist();

		viewHolder.nameView.setText(playlistRow.getName());
		viewHolder.playlist = playlistRow.getPlaylist();

		// A playlist with zero tracks hides its label with INVISIBLE, which still keeps the
		// label's space in the layout.
		if (playlistRow.getPlaylist().getTrackCount() > 0) {
			viewHolder.trackCountView.setVisibility(View.VISIBLE);
			viewHolder.trackCountView.setText(playlistRow.getTrackCountLabel());
		} else {
			viewHolder.trackCountView.setVisibility(View.INVISIBLE);
		}
	}

	public CatalogItem getPlaylist(int position) {
		// Valid positions run from 0 to getCount() - 1, so -1 or getCount() throws.
		if (position < 0 || position >= getCount()) {
			throw new IllegalArgumentException(
					"Invalid position. Found " + position);
		}

		return getItem(position).getPlaylist();
	}
}

/*
 * Implements GridController over a GridView backed by a RecentActivityAdapter created in the
 * constructor. Filling and playback requests go straight to that adapter, and the lifecycle hooks
 * do nothing.
 */
package com.belberio.equalizerplus.grid;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.widget.GridView;

import app.model.Album;
import app.model.Artist;
import app.model.CatalogItem;
import app.model.MediaItem;
import app.model.Track;

import com.belberio.equalizerplus.adapters.RecentActivityAdapter;

import java.util.List;

/**
 * Implementation of {@link GridController}.
 */
public class GridControllerImpl implements GridController {

	private final GridView gridView;
	private RecentActivityAdapter adapter;

	/**
	 * Constructor.
	 *
	 * @param context  the {@link Context} to use.
	 * @param gridView the target {@link GridView}.
	 */
	GridControllerImpl(Context context, final GridView gridView) {
		adapter = new RecentActivityAdapter(context);


		this.gridView = gridView;
		this.gridView.setAdapter(adapter);

	}

	@Override
	public void setItems(List<MediaItem> items) {
		// The grid state is saved before the adapter is cleared and restored after refilling, so
		// the scroll position survives replacing the items.
		Parcelable savedPos = gridView.onSaveInstanceState();
		adapter.clear();
		// ArrayAdapter.addAll is only available from API 11; older devices add one item at a time.
		if (Build.VERSION.SDK_INT >= 11) {
			adapter.addAll(items);
		} else {
			for (MediaItem item : items) {
				adapter.add(item);
			}
		}
		gridView.onRestoreInstanceState(savedPos);
	}

	@Override
	public void playPlaylist(CatalogItem item) {
		adapter.playPlaylist(item);
	}

	@Override
	public void playTrackFrom(Track track, int position) {
		adapter.playTrackFrom(track, position);
	}

	@Override
	public void playAlbum(Album album) {
		adapter.playAlbum(album);
	}

	@Override
	public void playArtist(Artist artist) {
		adapter.playArtist(artist);
	}

	@Override
	public Object getItem(int position) {
		// Position is an adapter index, so it must lie within the current item count.
		return adapter.getItem(position);
	}

	@Override
	public void onDestroy() {}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}
}

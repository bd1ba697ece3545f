/*
 * Controls a grid of media items: setItems fills it, the play methods start playback of a chosen
 * playlist, track, album or artist, and the lifecycle methods follow the host.
 */
package com.belberio.equalizerplus.grid;

import app.model.Album;
import app.model.Artist;
import app.model.CatalogItem;
import app.model.MediaItem;
import app.model.Track;

import java.util.List;

public interface GridController {

	void setItems(List<MediaItem> items);

	void playPlaylist(CatalogItem item);

	void playTrackFrom(Track track, int position);

	void playAlbum(Album album);

	void playArtist(Artist artist);

	Object getItem(int position);

	void onDestroy();

	void onPause();

	void onResume();
}

package com.belberio.equalizerplus.grid;

import com.mediasdk.android.catalog.model.Album;
import com.mediasdk.android.catalog.model.Artist;
import com.mediasdk.android.catalog.model.CatalogItem;
import com.mediasdk.android.catalog.model.MediaItem;
import com.mediasdk.android.catalog.model.Track;

import java.util.List;

/**
 * Hosts forward their lifecycle through onPause, onResume and onDestroy. The shown implementation
 * does nothing in them.
 */
public interface GridController {

	void setItems(List<MediaItem> items);

	void addHeader(CatalogItem item);

	void setSelection(Track track, int position);

	void addSource(Album album);

	void addFooter(Artist artist);

	Object getItem(int position);

	void onDestroy();

	void onPause();

	void onResume();
}

/*
 * Shows playlist search results as catalog items in the shared list layout, appending each loaded
 * page to a PlaylistLibraryAdapter built with the result source.
 */
package com.belberio.equalizerplus.views.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ListView;

import com.belberio.equalizerplus.adapters.PlaylistLibraryAdapter;

import app.model.CatalogItem;
import app.model.AsyncResult;

import java.util.List;

@SuppressLint("ViewConstructor")
public class PlaylistResultPresenter extends SingleSourceResultPresenter<CatalogItem> {
    protected PlaylistLibraryAdapter adapter;

    public PlaylistResultPresenter(Context context, AsyncResult source) {
        super(context, source);
    }

    @Override
    protected void updateItems(List<CatalogItem> playlists) {
        adapter.addPlaylists(playlists);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void attachAdapter(ListView listView) {
        // Runs during the superclass constructor; an initializer on adapter would overwrite this
        // assignment afterwards.
        listView.setAdapter(adapter = new PlaylistLibraryAdapter(getContext(), source));
    }

    @Override
    public void clear() {
        // The adapter is emptied before super.clear shows the loader.
        adapter.clear();
        adapter.notifyDataSetChanged();
        super.clear();
    }
}

/*
 * Shows album search results in the shared list layout, appending each loaded page to an
 * AlbumAdapter built with the result source.
 */
package com.belberio.equalizerplus.views.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ListView;

import com.belberio.equalizerplus.adapters.AlbumAdapter;

import app.model.Album;
import app.model.AsyncResult;

import java.util.List;

@SuppressLint("ViewConstructor")
public class AlbumResultPresenter extends SingleSourceResultPresenter<Album> {
    protected AlbumAdapter adapter;

    public AlbumResultPresenter(Context context, AsyncResult source) {
        super(context, source);
    }

    @Override
    protected void updateItems(List<Album> items) {
        adapter.addAlbums(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void attachAdapter(ListView listView) {
        // Called from the superclass constructor, so adapter must keep having no initializer, or
        // the initializer would overwrite this assignment.
        listView.setAdapter(adapter = new AlbumAdapter(getContext(), source));
    }

    @Override
    public void clear() {
        // The adapter is emptied before super.clear shows the loader.
        adapter.clear();
        adapter.notifyDataSetChanged();
        super.clear();
    }
}

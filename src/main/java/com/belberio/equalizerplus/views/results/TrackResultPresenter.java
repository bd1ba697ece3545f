/*
 * Shows track search results in the shared list layout, appending each loaded page to a
 * TrackLibraryAdapter.
 */
package com.belberio.equalizerplus.views.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ListView;

import com.belberio.equalizerplus.adapters.TrackLibraryAdapter;

import app.model.Track;
import app.model.AsyncResult;

import java.util.List;

@SuppressLint("ViewConstructor")
public class TrackResultPresenter extends SingleSourceResultPresenter<Track> {
    protected TrackLibraryAdapter adapter;

    public TrackResultPresenter(Context context, AsyncResult source) {
        super(context, source);
    }

    @Override
    protected void updateItems(List<Track> tracks) {
        adapter.addTracks(tracks);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void attachAdapter(ListView listView) {
        // Unlike the other presenters, this adapter is built without the result source.
        listView.setAdapter(adapter = new TrackLibraryAdapter(getContext()));
    }

    @Override
    public void clear() {
        // The adapter is emptied before super.clear shows the loader.
        adapter.clear();
        adapter.notifyDataSetChanged();
        super.clear();
    }
}

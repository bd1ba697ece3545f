/*
 * Shows the genres of music source 0, read synchronously from a LocalMusicSource each time the
 * view is built. There is no paging and no repository listener; scroll events are only forwarded
 * to a listener set through setScrollListener. The adapter attacher is released with the view and
 * refreshed on resume.
 */
package com.belberio.equalizerplus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import app.library.LocalMusicSource;
import app.library.item.GenreItem;

import app.model.App;

import com.belberio.equalizerplus.adapters.GenreAdapter;
import com.belberio.equalizerplus.util.AdapterAttacher;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

/**
 * Fragment used to display a list of genres.
 */
public class GenreListFragment extends BaseListFragment implements AbsListView.OnScrollListener {

    /**
     * Adapter used to redirect genres to their controller.
     */
    private GenreAdapter adapter;

    /**
     * Adapter attacher
     */
    private AdapterAttacher adapterAttacher;

    /**
     * Local music source to fetch genres from.
     */
    private LocalMusicSource source;

    /**
     * ListView
     */
    private ListView listView;

    public static GenreListFragment newInstance() {
        return new GenreListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Source 0 is cast to LocalMusicSource because getGenres is called on that type; the cast
        // throws ClassCastException if source 0 is of another kind.
        source = (LocalMusicSource) App.getInstance().getMusicSource(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_genres, container, false);

        // Unlike the album and artist adapters, GenreAdapter takes only a context and no source.
        adapter = new GenreAdapter(getContext());
        View emptyView = root.findViewById(R.id.fragment_list_genres_empty_view);
        listView = root.findViewById(R.id.fragment_list_genres_list);

        // Released in onDestroyView and refreshed in onResume.
        adapterAttacher = AdapterAttacher.attachAdapter(getActivity(), listView, adapter);
        listView.setEmptyView(emptyView);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnScrollListener(this);

        // Genres are loaded after the adapter is attached, so the first rows go straight into the
        // attached adapter.
        loadGenres();

        return root;
    }

    /**
     * Replaces the adapter contents with the full genre list; when source is null nothing happens
     * and the empty view stays visible.
     */
    private void loadGenres() {
        if (source != null) {
            List<GenreItem> genres = source.getGenres();
            adapter.clear();
            adapter.addGenres(genres);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        adapterAttacher.release();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        adapterAttacher.refresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Only forwards the event; this fragment does no paging.
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

}

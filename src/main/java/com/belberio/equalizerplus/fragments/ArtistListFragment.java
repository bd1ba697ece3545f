/*
 * Lists artists from one music source, either all of them or only those matching a search string,
 * and pages in more as the user scrolls toward the bottom. onCreate reads the source id and search
 * string from the arguments and builds a listener for that mode; onCreateView sets up the list,
 * registers the listener and handles the first request's result directly. Every result, whether
 * immediate or delivered later, passes through handleResult, which appends or replaces rows and
 * updates offset and hasMore. onScroll reads those fields to decide when to fetch the next page,
 * at most once every two seconds.
 */
package com.belberio.equalizerplus.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import app.model.App;
import app.model.Artist;
import app.model.AsyncResult;
import app.model.PlaylistRepositoryListener;

import com.belberio.equalizerplus.adapters.ArtistAdapter;
import com.belberio.equalizerplus.util.AdapterAttacher;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.concurrent.TimeUnit;

/**
 * Fragment used to display a list of {@link Artist}.
 */
public class ArtistListFragment extends BaseListFragment implements AbsListView.OnScrollListener {

    private static final String ARG_MUSIC_SOURCE = "ArtistListFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_SEARCH_PARAMETER = "ArtistListFragment.Args.ARG_SEARCH_PARAMETER";

    /**
     * Two seconds, 2000 ms, must pass between scroll-triggered loads.
     */
    private static final long MIN_LOAD_INTERVAL_MS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Adapter used to redirect artists to their controller.
     */
    protected ArtistAdapter adapter;

    /**
     * Adapter attacher
     */
    protected AdapterAttacher adapterAttacher;

    /**
     * Async repository to fetch artists from.
     */
    protected AsyncResult source;

    /**
     * ListView
     */
    protected ListView listView;

    /**
     * Search parameter
     */
    protected String searchParameter;

    /**
     * True if there are more artist to load.
     */
    protected boolean hasMore;

    /**
     * Offset to fetch artists from.
     */
    protected int offset;

    /**
     * Repository listener.
     */
    protected PlaylistRepositoryListener repositoryListener;

    /**
     * Time of the last loading.
     */
    protected long lastLoadTime;

    /**
     * A null search string selects browse mode, where all artists are fetched.
     */
    public static ArtistListFragment newInstance(int musicSource) {
        return newInstance(musicSource, null);
    }

    /**
     * Create new instance
     *
     * @param musicSource     music source id
     * @param searchParameter search prarmeter
     * @return new intance
     */
    public static ArtistListFragment newInstance(int musicSource, String searchParameter) {
        ArtistListFragment artistListFragment = new ArtistListFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSource);
        args.putString(ARG_SEARCH_PARAMETER, searchParameter);
        artistListFragment.setArguments(args);

        return artistListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Both keys are present whenever newInstance built the fragment, since putString stores
        // the key even for a null value; any other arguments are rejected with
        // IllegalStateException.
        if (args.containsKey(ARG_MUSIC_SOURCE) && args.containsKey(ARG_SEARCH_PARAMETER)) {
            int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
            source = App.getInstance().getMusicSource(musicSourceId);

            // Null selects browse mode and a non-null value selects search mode for createRequest
            // and createRepositoryListener.
            searchParameter = args.getString(ARG_SEARCH_PARAMETER);
        } else {
            throw new IllegalStateException("Missing args. Please use newInstance()");
        }

        // Built only after searchParameter is known, because the listener variant depends on it.
        repositoryListener = createRepositoryListener();

        // The current time minus 0 is far above MIN_LOAD_INTERVAL_MS, so the first
        // scroll near the end may load.
        lastLoadTime = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_artists, container, false);

        adapter = new ArtistAdapter(getActivity(), source);
        View emptyView = root.findViewById(R.id.fragment_list_artists_empty_view);
        listView = root.findViewById(R.id.fragment_list_artists_list);
        listView.setEmptyView(emptyView);

        // Released in onDestroyView and refreshed in onResume.
        adapterAttacher = AdapterAttacher.attachAdapter(getActivity(), listView, adapter);
        // Scroll events both trigger paging here and are passed on to the optional scrollListener.
        listView.setOnScrollListener(this);

        if (searchParameter != null) {
            listView.setPadding(0, 0, 0, 0);
        }

        // A new view starts from the first page, and its first result replaces any adapter
        // contents because hasMore is false.
        offset = 0;
        hasMore = false;

        // Later results from the source reach handleResult through this listener until
        // onDestroyView removes it.
        source.addListener(repositoryListener);
        handleResult(createRequest());

        return root;
    }

    @Override
    public void onDestroyView() {
        // After removal, no callback touches this view's adapter or list.
        source.removeListener(repositoryListener);

        adapterAttacher.release();

        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastLoadTime;
        // Example: with 30 items and 8 visible, a load is allowed once the last visible position
        // reaches 22, provided hasMore is true and over 2000 ms have passed since lastLoadTime.
        if (deltaTime > MIN_LOAD_INTERVAL_MS
                && hasMore
                && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= (totalItemCount - visibleItemCount)) {
            // The result returned at once is handled directly; a RESULT_ERROR result changes
            // nothing.
            handleResult(createRequest());
            lastLoadTime = currentTime;
        }


        // Forwarded on every scroll event, whether or not a load ran.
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

    /**
     * Browse mode listens to onArtistsLoaded, search mode to onArtistSearchLoaded; each variant
     * leaves the other callback alone.
     */
    protected PlaylistRepositoryListener createRepositoryListener() {
        if (searchParameter == null)
            return new PlaylistRepositoryListener() {
                @Override
                public void onArtistsLoaded(AsyncResult.MusicSourceResult<Artist> result) {
                    handleResult(result);
                }
            };
        else
            return new PlaylistRepositoryListener() {
                @Override
                public void onArtistSearchLoaded(AsyncResult.MusicSourceResult<Artist> result) {
                    // Only results for this fragment's own search string are shown.
                    if (result.getQuery().equals(searchParameter)) {
                        handleResult(result);
                    }
                }
            };
    }

    /**
     * offset equals the size of the last handled result list, so each request continues where that
     * list ended.
     */
    protected AsyncResult.MusicSourceResult<Artist> createRequest() {
        return searchParameter == null
                ? source.fetchAllArtists(offset)
                : source.searchArtists(searchParameter, offset);
    }

    protected void handleResult(AsyncResult.MusicSourceResult<Artist> result) {
        // An error result is ignored: adapter, offset and hasMore stay unchanged.
        if (result.getResultCode() == AsyncResult.RESULT_ERROR) return;

        // Appends the rows past the adapter's current count: 20 shown and 45 returned adds
        // subList(20, 45), that is 25 artists.
        if (hasMore && (adapter.getCount() < result.getResultList().size())) {
            adapter.addArtists(result.getResultList().subList(adapter.getCount(), result.getResultList().size()));
            adapter.notifyDataSetChanged();
        } else {
            // Full replacement; the saved list state is restored afterwards so the scroll position
            // survives the refill.
            Parcelable listViewState = listView.onSaveInstanceState();
            adapter.clear();
            adapter.addArtists(result.getResultList());
            adapter.notifyDataSetChanged();
            listView.onRestoreInstanceState(listViewState);
        }

        offset = result.getResultList().size();
        // Example: a total of 45 with 45 received sets hasMore to false and stops paging; a total
        // of 0 does the same.
        hasMore = result.getTotal() != 0 && result.getTotal() != result.getResultList().size();
    }

    @Override
    public void onResume() {
        super.onResume();

        adapterAttacher.refresh();
    }

}

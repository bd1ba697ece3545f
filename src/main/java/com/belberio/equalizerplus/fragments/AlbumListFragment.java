/*
 * Shows albums from one music source, either every album or only those matching a search string,
 * and loads further pages as the user nears the end of the list. The source id and optional search
 * string travel in the arguments bundle, are read in onCreate, and decide both the request method
 * and the repository listener. Results arrive two ways: the value returned by createRequest is
 * handled at once, and later deliveries reach handleResult through the listener registered in
 * onCreateView. handleResult keeps the adapter, offset and hasMore in step, and onScroll reads
 * hasMore together with a two-second throttle to decide when to ask for the next page.
 */
package com.belberio.equalizerplus.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import android.support.v4.app.FragmentActivity;

import app.model.App;
import app.model.Album;
import app.model.AsyncResult;
import app.model.PlaylistRepositoryListener;

import com.belberio.equalizerplus.adapters.AlbumAdapter;
import com.belberio.equalizerplus.util.AdapterAttacher;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.concurrent.TimeUnit;

/**
 * A fragment used to display a list of {@link Album}.
 */
public class AlbumListFragment extends BaseListFragment implements AbsListView.OnScrollListener {

    private static final String ARG_MUSIC_SOURCE = "AlbumListFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_SEARCH_PARAMETER = "AlbumListFragment.Args.ARG_SEARCH_PARAMETER";

    /**
     * Minimum gap between two scroll-triggered loads: 2 seconds, that is 2000 ms.
     */
    private static final long MIN_LOAD_INTERVAL_MS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Adapter used to redirect albums to their corresponding controller.
     */
    protected AlbumAdapter adapter;

    /**
     * Adapter attacher
     */
    protected AdapterAttacher adapterAttacher;

    /**
     * Async repository to fetch albums from.
     */
    protected AsyncResult source;

    /**
     * Search parameter
     */
    protected String searchParameter;

    /**
     * True if there are more albums to load.
     */
    protected boolean hasMore;

    /**
     * Offset to fetch albums from.
     */
    protected int offset;

    /**
     * Repository listener.
     */
    protected PlaylistRepositoryListener repositoryListener;

    /**
     * ListView
     */
    protected ListView listView;

    /**
     * Time of the last loading.
     */
    protected long lastLoadTime;

    /**
     * Passes a null search string, which selects browse mode, where createRequest fetches all
     * albums.
     */
    public static AlbumListFragment newInstance(int musicSource) {
        return newInstance(musicSource, null);
    }

    /**
     * Create new instance
     *
     * @param musicSource     music source id
     * @param searchParameter search prarmeter
     * @return new intance
     */
    public static AlbumListFragment newInstance(int musicSource, String searchParameter) {
        AlbumListFragment albumListFragment = new AlbumListFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSource);
        args.putString(ARG_SEARCH_PARAMETER, searchParameter);
        // Arguments set on a fragment are kept by the framework when it recreates the fragment, so
        // onCreate can read them again in that case.
        albumListFragment.setArguments(args);

        return albumListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args.containsKey(ARG_MUSIC_SOURCE) && args.containsKey(ARG_MUSIC_SOURCE)) {
            int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
            // Resolves the numeric id to a repository through the App singleton; this one object
            // serves both the requests and the listener registration.
            source = App.getInstance().getMusicSource(musicSourceId);
            // A null value here means browse mode and a non-null one means search mode.
            searchParameter = args.getString(ARG_SEARCH_PARAMETER);
        } else {
            throw new IllegalStateException("Missing args. Please use newInstance()");
        }

        // Must run after searchParameter is assigned, because createRepositoryListener picks its
        // callback by whether the search string is null.
        repositoryListener = createRepositoryListener();

        // The current time minus 0 is far above MIN_LOAD_INTERVAL_MS, so the first
        // scroll near the end of the list may load.
        lastLoadTime = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View root = inflater.inflate(R.layout.fragment_list_albums, container, false);

        adapter = new AlbumAdapter(activity, source);
        View emptyView = root.findViewById(R.id.fragment_list_albums_empty_view);
        listView = root.findViewById(R.id.fragment_list_albums_list);
        // The empty view is shown whenever the adapter holds no albums, including before the first
        // result has been handled.
        listView.setEmptyView(emptyView);

        // The attacher is released in onDestroyView and refreshed in onResume.
        adapterAttacher = AdapterAttacher.attachAdapter(getActivity(), listView, adapter);
        // The fragment both drives paging from scroll events and forwards them to any listener set
        // through setScrollListener.
        listView.setOnScrollListener(this);

        // In search mode the list's padding is set to zero on all four sides.
        if (searchParameter != null) {
            listView.setPadding(0, 0, 0, 0);
        }

        // Resetting both before the first request makes it start at offset 0 and go through the
        // replace branch of handleResult, even when the view is rebuilt after earlier paging.
        hasMore = false;
        offset = 0;

        // Registered before the first request so results the source delivers later also reach
        // handleResult; it is removed again in onDestroyView.
        source.addListener(repositoryListener);
        handleResult(createRequest());

        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops callbacks from updating the adapter and list of a destroyed view.
        source.removeListener(repositoryListener);

        adapterAttacher.release();

        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastLoadTime;
        // Loads when more than 2000 ms have passed since the last load, more data exists, and the
        // last visible row lies within the final screenful; for example, with 50 items and 10
        // visible, a load fires once the last visible position reaches 40.
        if (deltaTime > MIN_LOAD_INTERVAL_MS
                && hasMore
                && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= (totalItemCount - visibleItemCount)) {
            // The time is stored before the request is made, so the throttle counts from the
            // moment loading was triggered.
            lastLoadTime = currentTime;
            handleResult(createRequest());
        }

        // Scroll events are forwarded whether or not a load started.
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
     * Browse mode reacts only to onAlbumsLoaded and search mode only to onAlbumSearchLoaded, so
     * each variant ignores the other kind of album result.
     */
    protected PlaylistRepositoryListener createRepositoryListener() {
        if (searchParameter == null)
            return new PlaylistRepositoryListener() {
                @Override
                public void onAlbumsLoaded(AsyncResult.MusicSourceResult<Album> result) {
                    handleResult(result);
                }
            };
        else
            return new PlaylistRepositoryListener() {
                @Override
                public void onAlbumSearchLoaded(AsyncResult.MusicSourceResult<Album> result) {
                    // Results whose query differs from this fragment's search string are dropped.
                    if (result.getQuery().equals(searchParameter)) {
                        handleResult(result);
                    }
                }
            };
    }

    /**
     * The current offset, which handleResult sets to the size of the last result list, tells the
     * source where the next page starts.
     */
    protected AsyncResult.MusicSourceResult<Album> createRequest() {
        return searchParameter == null
                ? source.fetchAllAlbums(offset)
                : source.searchAlbums(searchParameter, offset);
    }

    protected void handleResult(AsyncResult.MusicSourceResult<Album> result) {
        // An error result is ignored: adapter, offset and hasMore stay unchanged.
        if (result.getResultCode() == AsyncResult.RESULT_ERROR) return;

        // Adds only the tail the adapter lacks: with 50 albums shown and a result list of 100,
        // subList(50, 100) adds 50 new rows. This branch treats the result list as holding
        // everything fetched so far.
        if (hasMore && (adapter.getCount() < result.getResultList().size())) {
            adapter.addAlbums(result.getResultList().subList(adapter.getCount(), result.getResultList().size()));
            adapter.notifyDataSetChanged();
        } else {
            // Otherwise the whole list is replaced; saving and restoring the ListView state around
            // the clear and add keeps the scroll position instead of jumping back to the top.
            Parcelable listViewState = listView.onSaveInstanceState();
            adapter.clear();
            adapter.addAlbums(result.getResultList());
            adapter.notifyDataSetChanged();
            listView.onRestoreInstanceState(listViewState);
        }

        // offset becomes the number of albums received so far, for example 100 after two pages of
        // 50.
        offset = result.getResultList().size();
        // More remains only when the total is non-zero and differs from the received count: a
        // total of 120 with 100 received gives true, while 100 of 100, or a total of 0, gives
        // false.
        hasMore = result.getTotal() != 0 && result.getTotal() != result.getResultList().size();
    }

    @Override
    public void onResume() {
        super.onResume();

        adapterAttacher.refresh();
    }

}

package com.belberio.equalizerplus.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import android.support.v4.app.FragmentActivity;

import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.adapters.TrackLibraryAdapter;
import com.belberio.equalizerplus.util.AdapterAttacher;
import com.belberio.equalizerplusforandroidpro.R;

import app.model.App;
import app.model.Track;
import app.model.AsyncResult;
import app.model.PlaylistRepositoryListener;

import java.util.concurrent.TimeUnit;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Lists the tracks associated with a music source.
 * If a {@link Args#PARAM_SEARCH_PARAMETER} argument is provided, it lists the search results
 * for this parameter instead.
 */
public class TrackListFragment extends BaseListFragment implements AbsListView.OnScrollListener, View.OnClickListener {

    private static final long SCROLL_LOAD_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(2);

    public static TrackListFragment newInstance(int trackSourceId) {
        return newInstance(trackSourceId, null);
    }

    /**
     * Creates a new fragment instance, listing the tracks from a certain source.
     * A search parameter can be added to list the search results for it.
     */
    public static TrackListFragment newInstance(int trackSourceId, String searchParameter) {
        TrackListFragment fragment = new TrackListFragment();
        Bundle args = new Bundle();
        args.putInt(Args.PARAM_MUSIC_SOURCE, trackSourceId);
        // The key is written even when searchParameter is null, so the presence check in onCreate passes
        // and a null value selects the full track listing.
        args.putString(Args.PARAM_SEARCH_PARAMETER, searchParameter);
        fragment.setArguments(args);
        return fragment;
    }

    private static class Args {
        // Mandatory arguments:
        private static final String PARAM_MUSIC_SOURCE = "TrackListFragment.Args.ARG_MUSIC_SOURCE";
        private static final String PARAM_SEARCH_PARAMETER = "TrackListFragment.Args.ARG_SEARCH_PARAMETER";
    }

    // UI
    protected TrackLibraryAdapter adapter;
    protected ListView listView;

    // Data
    protected AsyncResult trackSource;
    protected String searchParameter;
    protected PlaylistRepositoryListener pageListener;
    protected boolean hasMorePages;
    protected int loadedCount;
    protected long lastLoadTime;

    // Others
    protected AdapterAttacher adapterAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Both keys must be present. newInstance always writes both, so a bundle built any other
        // way is rejected.
        if (!args.containsKey(Args.PARAM_MUSIC_SOURCE)
                || !args.containsKey(Args.PARAM_SEARCH_PARAMETER)) {
            throw new IllegalStateException("Missing args. Please use newInstance()");
        }

        int sourceId = args.getInt(Args.PARAM_MUSIC_SOURCE);
        trackSource = App.getInstance().getMusicSource(sourceId);

        searchParameter = args.getString(Args.PARAM_SEARCH_PARAMETER);

        // This must follow the read of searchParameter, because the listener type is chosen from
        // it.
        pageListener = createPageListener();
        lastLoadTime = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_tracks, container, false);

        FragmentActivity context = getActivity();

        adapter = new TrackLibraryAdapter(context);

        View emptyView = v.findViewById(R.id.fragment_list_tracks_empty_view);
        listView = v.findViewById(R.id.fragment_list_tracks_list);

        // Handle the listing differently depending if a search parameter is provided or not.
        if (searchParameter == null) {
            // Add the big "Play All" item as header.
            View listHeader = inflater.inflate(R.layout.list_header_play_all, listView, false);
            listHeader.setOnClickListener(this);
            listView.addHeaderView(listHeader);
        } else {
            // Ensure no padding in search results listing.
            listView.setPadding(0, 0, 0, 0);
        }

        // Attach the empty view to this list, assign the adapter, setup the scroll binding.
        listView.setEmptyView(emptyView);
        adapterAttacher = AdapterAttacher.attachAdapter(getActivity(), listView, adapter);

        listView.setOnScrollListener(this);

        // Start loading some data.
        hasMorePages = false;
        // With hasMorePages false, the first showPage replaces the adapter content. With
        // loadedCount at 0, the request starts from the beginning.
        loadedCount = 0;
        trackSource.addListener(pageListener);
        showPage(createPageRequest());

        return v;
    }

    @Override
    public void onDestroyView() {
        // This undoes the addListener made in onCreateView, so a recreated view does not leave a second
        // listener on the source.
        trackSource.removeListener(pageListener);
        adapterAttacher.release();

        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.list_header_play_all) {
            // With an empty listing, the header click does nothing.
            if (adapter.getCount() > 0) {
                PlayerManager.requireInstance().playTrackList(adapter.getTracks());

                // Expand the sliding panel of the hosting activity.
                if (getActivity() instanceof BasePlayerActivity) {
                    ((BasePlayerActivity) getActivity()).getSlidingPanel().expandPanel();
                }
            }
        } else {
            // Only the Play All header uses this fragment as its click listener.
            throw new IllegalArgumentException("Unsupported view clicked. Found: " + view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Besides the time check, a load fires once the last visible position is within the last
        // screenful. With 50 items and 10 visible, that is from position 40 on.
        final long now = System.currentTimeMillis();

        // Load more when the end of the list is reached, there are more pages and the delay condition holds.
        if (((now - lastLoadTime) > SCROLL_LOAD_DELAY_MILLIS)
                && hasMorePages
                && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            // Reached the end of the list. Load some more tracks!
            lastLoadTime = now;
            showPage(createPageRequest());
        }

        // Relay to other listener if any.
        if (scrollListener != null) {
            // Events are still forwarded to scrollListener, whether or not a page load started.
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Relay to user-defined listener.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    protected PlaylistRepositoryListener createPageListener() {
        if (searchParameter == null) {
            return new PlaylistRepositoryListener() {
                @Override
                public void onTracksLoaded(AsyncResult.MusicSourceResult<Track> result) {
                    showPage(result);
                }
            };
        } else {
            return new PlaylistRepositoryListener() {
                @Override
                public void onTrackSearchLoaded(AsyncResult.MusicSourceResult<Track> result) {
                    // Results for any other query are dropped, so only this fragment's search
                    // fills the listing.
                    if (result.getQuery().equals(searchParameter)) {
                        showPage(result);
                    }
                }
            };
        }
    }

    protected AsyncResult.MusicSourceResult<Track> createPageRequest() {
        if (searchParameter == null) {
            // loadedCount is the size of the last shown result list, or 0 on a fresh view.
            return trackSource.fetchAllTracks(loadedCount);
        } else {
            return trackSource.searchTracks(searchParameter, loadedCount);
        }
    }

    protected void showPage(AsyncResult.MusicSourceResult<Track> result) {
        // Such results change neither the listing nor loadedCount nor hasMorePages.
        if (result.getResultCode() == AsyncResult.RESULT_ERROR) {
            // Results with this code are ignored.
            return;
        }

        // The result list is taken as holding every track from the start, so only the part past
        // the adapter's count is added. With 20 shown and 40 returned, items 20 to 39 are added.
        // The list must not be shorter than the adapter's count.
        if (hasMorePages) {
            // Append the new data.
            adapter.addTracks(result.getResultList().subList(adapter.getCount(), result.getResultList().size()));
            adapter.notifyDataSetChanged();
        } else {
            // Reset the current listing correctly
            Parcelable listState = listView.onSaveInstanceState();
            adapter.clear();
            adapter.addTracks(result.getResultList());
            adapter.notifyDataSetChanged();
            // Restoring the state saved before clear keeps the scroll position across the refill.
            listView.onRestoreInstanceState(listState);
        }
        loadedCount = result.getResultList().size();
        // A total of 0 means no further pages. Otherwise pages remain until the list size equals
        // the total: total 120 with 50 loaded gives true, and with 120 loaded gives false.
        hasMorePages = result.getTotal() != 0 && result.getTotal() != result.getResultList().size();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapterAttacher.refresh();
    }
}

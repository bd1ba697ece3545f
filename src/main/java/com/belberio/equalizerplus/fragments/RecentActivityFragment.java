/*
 * Shows the entries of RecentActivityManager in a grid through a GridController and plays an entry
 * when it is tapped, choosing the play call by the entry's type. refreshRecent refills the grid
 * when the manager reports a change, when the local source delivers a playlists result, and once
 * at view creation if the source's load state equals 1. Listeners registered in onCreateView are
 * removed in onDestroyView, and pause, resume and destroy are passed on to the controller.
 */
package com.belberio.equalizerplus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import app.library.LocalMusicSource;

import app.model.App;
import app.model.Album;
import app.model.Artist;
import app.model.CatalogItem;
import app.model.Track;
import app.model.AsyncResult;
import app.model.PlaylistRepositoryListener;

import com.belberio.equalizerplus.grid.GridController;
import com.belberio.equalizerplus.grid.GridControllerFactory;
import com.belberio.equalizerplus.presets.RecentActivityManager;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * Fragment used to display the recent activity.
 */
public class RecentActivityFragment extends BaseListFragment implements AbsListView.OnScrollListener {

    /**
     * Music source 0 cast to LocalMusicSource; the cast throws ClassCastException if that source
     * is of another kind.
     */
    private LocalMusicSource source;
    private GridController gridController;
    private PlaylistRepositoryListener repositoryListener;
    /**
     * A single Runnable held in a final field, so the object given to addListener is the same one
     * later given to removeListener.
     */
    private final Runnable recentListener = this::refreshRecent;

    public static RecentActivityFragment newInstance() {
        return new RecentActivityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = (LocalMusicSource) App.getInstance().getMusicSource(0);
        // Any playlists result, whatever it contains, triggers a refresh of the recent items.
        repositoryListener = new PlaylistRepositoryListener() {
            @Override
            public void onPlaylistsLoaded(AsyncResult.MusicSourceResult<CatalogItem> result) {
                refreshRecent();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recent_activity, container, false);

        GridView listView = root.findViewById(R.id.fragment_recent_activities_list);
        View emptyView = root.findViewById(R.id.fragment_recent_activities_empty_view);

        // The controller supplies the grid's items and performs the play actions used in the click
        // handler.
        gridController = GridControllerFactory.create(getActivity(), listView);

        listView.setEmptyView(emptyView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used both to look up the entry and, for a track, as the
                // position playback starts from.
                Object object = gridController.getItem(position);
                if (object instanceof Track) {
                    gridController.playTrackFrom((Track) object, position);
                } else if (object instanceof Album) {
                    gridController.playAlbum((Album) object);
                } else if (object instanceof Artist) {
                    gridController.playArtist((Artist) object);
                } else if (object instanceof CatalogItem) {
                    gridController.playPlaylist((CatalogItem) object);
                }
            }
        });

        // The grid is filled right away only when the load state equals 1; otherwise it stays
        // empty until one of the listeners below fires.
        if (source.getLoadState() == 1) {
            refreshRecent();
        }
        source.addListener(repositoryListener);
        RecentActivityManager.getInstance(getActivity()).addListener(recentListener);

        return root;
    }

    @Override
    public void onDestroyView() {
        source.removeListener(repositoryListener);
        RecentActivityManager.getInstance(getActivity()).removeListener(recentListener);
        // The controller is destroyed only after both listeners are removed, so no later refresh
        // calls setItems on it.
        gridController.onDestroy();

        super.onDestroyView();
    }

    /**
     * Reads the manager's current list each time and hands the whole list to the controller.
     */
    private void refreshRecent() {
        RecentActivityManager recentActivityManager = RecentActivityManager.getInstance(getActivity());
        gridController.setItems(recentActivityManager.getRecent());
    }

    @Override
    public void onPause() {
        // The controller is paused before super.onPause and resumed after super.onResume.
        gridController.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        gridController.onResume();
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

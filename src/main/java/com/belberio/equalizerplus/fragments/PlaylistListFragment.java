/*
 * Shows playlists from one music source, either all of them or only those matching a search
 * string, and keeps the list current when playlists are created, renamed or deleted through the
 * dialogs. onCreate reads the source id and search string from the arguments and builds a listener
 * for that mode; onCreateView registers it, handles the first request's result and registers three
 * dialog receivers. Create and delete events clear the adapter and request again, while a rename
 * edits the matching row in place without a request. handleResult is the single place that fills
 * the adapter and updates offset and hasMore, which onScroll reads, together with a two-second
 * throttle, to request further pages.
 */
package com.belberio.equalizerplus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import android.support.v4.app.FragmentActivity;

import app.library.item.PlaylistItem;

import app.model.App;
import app.model.CatalogItem;
import app.model.MediaItem;
import app.model.AsyncResult;
import app.model.PlaylistRepositoryListener;

import com.belberio.equalizerplus.adapters.PlaylistLibraryAdapter;
import com.belberio.equalizerplus.dialog.confirm.DeletePlaylistDialog;
import com.belberio.equalizerplus.dialogs.CreatePlaylistDialog;
import com.belberio.equalizerplus.dialogs.EditPlaylistNameDialog;
import com.belberio.equalizerplus.util.AdapterAttacher;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.concurrent.TimeUnit;

/**
 * Fragment used to display a list of {@link PlaylistItem}.
 */
public class PlaylistListFragment extends BaseListFragment implements AbsListView.OnScrollListener {

    private static final String ARG_MUSIC_SOURCE = "PlaylistListFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_SEARCH_PARAMETER = "PlaylistListFragment.Args.ARG_SEARCH_PARAMETER";

    /**
     * Minimum gap of 2000 ms between scroll-triggered loads.
     */
    private static final long MIN_LOAD_INTERVAL_MS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Adapter used to redirect playlists to their controller.
     */
    protected PlaylistLibraryAdapter adapter;

    /**
     * Adapter attacher
     */
    protected AdapterAttacher adapterAttacher;

    /**
     * Async repository to fetch playlists from.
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
     * Repository listener.
     */
    protected PlaylistRepositoryListener repositoryListener;

    /**
     * Time of the last loading.
     */
    protected long lastLoadTime;

    /**
     * True if there are more playlists to load.
     */
    protected boolean hasMore;

    /**
     * Offset to fetch playlists from.
     */
    protected int offset;

    /**
     * The receivers are kept in fields so the same instances can be unregistered in onDestroyView.
     */
    private DeletePlaylistDialog.DeletePlaylistDialogListener deleteListener;
    private EditPlaylistNameDialog.PlaylistNameEditedReceiver renameReceiver;
    private CreatePlaylistDialog.PlaylistCreatedReceiver createdReceiver;

    /**
     * A null search string selects browse mode, where all playlists are fetched.
     */
    public static PlaylistListFragment newInstance(int musicSource) {
        return newInstance(musicSource, null);
    }

    /**
     * Create new instance
     *
     * @param musicSource     music source id
     * @param searchParameter search prarmeter
     * @return new intance
     */
    public static PlaylistListFragment newInstance(int musicSource, String searchParameter) {
        PlaylistListFragment playlistListFragment = new PlaylistListFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSource);
        args.putString(ARG_SEARCH_PARAMETER, searchParameter);
        playlistListFragment.setArguments(args);

        return playlistListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // newInstance always stores both keys, since putString keeps the key even for a null
        // value; any other arguments raise IllegalStateException.
        if (args.containsKey(ARG_MUSIC_SOURCE) && args.containsKey(ARG_SEARCH_PARAMETER)) {
            int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
            source = App.getInstance().getMusicSource(musicSourceId);

            // Null means browse mode and anything else means search mode.
            searchParameter = args.getString(ARG_SEARCH_PARAMETER);
        } else {
            throw new IllegalStateException("Missing args. Please use newInstance()");
        }

        // Must follow the searchParameter assignment, because the listener variant depends on it.
        repositoryListener = createRepositoryListener();

        // The current time minus 0 is far above MIN_LOAD_INTERVAL_MS, so the first
        // qualifying scroll may load.
        lastLoadTime = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is used both for the adapter and for registering the three
        // receivers below.
        final Context context = getActivity().getApplicationContext();
        View root = inflater.inflate(R.layout.fragment_list_playlists, container, false);

        adapter = new PlaylistLibraryAdapter(context, source);
        View emptyView = root.findViewById(R.id.fragment_list_playlists_empty_view);
        listView = root.findViewById(R.id.fragment_list_playlists_list);
        // The empty view appears while the adapter holds no playlists.
        listView.setEmptyView(emptyView);

        // The attacher is released in onDestroyView and refreshed in onResume.
        adapterAttacher = AdapterAttacher.attachAdapter(getActivity(), listView, adapter);
        listView.setVerticalScrollBarEnabled(true);

        // In search mode all list padding is set to zero.
        if (searchParameter != null) {
            listView.setPadding(0, 0, 0, 0);
        }

        // Registered before the first request so later deliveries also reach handleResult; removed
        // in onDestroyView.
        source.addListener(repositoryListener);
        // On a new instance hasMore and offset still hold their field defaults, false and 0, so
        // this first result fills the adapter through the replace branch.
        handleResult(createRequest());

        // The adapter is emptied before the new request. With a count of 0, the append branch of
        // handleResult, taken when hasMore is true, adds subList(0, size), the whole list;
        // otherwise the replace branch fills it, so either way the rows come from the new result.
        deleteListener = new DeletePlaylistDialog.DeletePlaylistDialogListener() {
            @Override
            protected void onPlaylistDeleted(long playlistId) {
                adapter.clear();
                handleResult(createRequest());
            }
        };

        // Creation triggers the same clear-and-request sequence as deletion.
        createdReceiver = new CreatePlaylistDialog.PlaylistCreatedReceiver() {
            @Override
            protected void onPlaylistCreated() {
                adapter.clear();
                handleResult(createRequest());
            }
        };

        // Renames in place: rows are scanned in order, the first PlaylistItem whose key equals the
        // edited key gets the new name, the list is refreshed and the scan stops. Rows that are
        // not PlaylistItem, and a key with no match, leave the adapter untouched.
        renameReceiver = new EditPlaylistNameDialog.PlaylistNameEditedReceiver() {
            @Override
            protected void onPlaylistNameEdited(String key, String name) {
                int playlistCount = adapter.getCount();
                for (int i = 0; i < playlistCount; i++) {
                    CatalogItem item = adapter.getPlaylist(i);
                    if (item instanceof PlaylistItem) {
                        if (item.getKey().equals(key)) {
                            PlaylistItem playlist = (PlaylistItem) item;
                            playlist.setName(name);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        };

        DeletePlaylistDialog.DeletePlaylistDialogListener.register(context, deleteListener);
        EditPlaylistNameDialog.PlaylistNameEditedReceiver.register(context, renameReceiver);
        CreatePlaylistDialog.PlaylistCreatedReceiver.register(context, createdReceiver);

        return root;
    }

    @Override
    public void onDestroyView() {
        adapterAttacher.release();

        source.removeListener(repositoryListener);

        FragmentActivity activity = getActivity();
        // Unregistering the receivers means dialog events after the view is gone no longer touch
        // its adapter.
        DeletePlaylistDialog.DeletePlaylistDialogListener.unregister(activity, deleteListener);
        EditPlaylistNameDialog.PlaylistNameEditedReceiver.unregister(activity, renameReceiver);
        CreatePlaylistDialog.PlaylistCreatedReceiver.unregister(activity, createdReceiver);

        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastLoadTime;
        // Example: with 40 items and 12 visible, a load is allowed once the last visible position
        // reaches 28, if hasMore is true and more than 2000 ms have passed.
        if (deltaTime > MIN_LOAD_INTERVAL_MS
                && hasMore
                && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= (totalItemCount - visibleItemCount)) {
            handleResult(createRequest());
            lastLoadTime = currentTime;
        }

        // The event is forwarded on every call.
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
     * Browse mode reacts to onPlaylistsLoaded and search mode to onCatalogSearchLoaded; each
     * variant leaves the other callback alone.
     */
    protected PlaylistRepositoryListener createRepositoryListener() {
        if (searchParameter == null)
            return new PlaylistRepositoryListener() {
                @Override
                public void onPlaylistsLoaded(AsyncResult.MusicSourceResult<CatalogItem> result) {
                    handleResult(result);
                }
            };
        else
            return new PlaylistRepositoryListener() {
                @Override
                public void onCatalogSearchLoaded(AsyncResult.MusicSourceResult<CatalogItem> result) {
                    // Search results for any other query are ignored.
                    if (result.getQuery().equals(searchParameter)) {
                        handleResult(result);
                    }
                }
            };
    }

    /**
     * The offset passed is the size of the last handled result list.
     */
    protected AsyncResult.MusicSourceResult<CatalogItem> createRequest() {
        return searchParameter == null
                ? source.fetchAllPlaylists(offset)
                : source.searchPlaylists(searchParameter, offset);
    }

    protected void handleResult(AsyncResult.MusicSourceResult<CatalogItem> result) {
        // An error result is ignored: adapter, offset and hasMore stay unchanged.
        if (result.getResultCode() == AsyncResult.RESULT_ERROR) return;

        // When hasMore is true, the result list is taken to start with the rows already shown, and
        // only the rest is added: 30 rows shown and 60 returned adds subList(30, 60).
        if (hasMore) {
            adapter.addPlaylists(result.getResultList().subList(adapter.getCount(), result.getResultList().size()));
            adapter.notifyDataSetChanged();
        } else {
            // Full replacement, with the ListView state saved and restored around it so the scroll
            // position is kept.
            Parcelable listViewState = listView.onSaveInstanceState();
            adapter.clear();
            adapter.addPlaylists(result.getResultList());
            adapter.notifyDataSetChanged();
            listView.onRestoreInstanceState(listViewState);
        }

        // offset becomes the count received so far, for example 60 after two pages of 30.
        offset = result.getResultList().size();
        // A total of 75 with 60 received leaves hasMore true; 60 of 60, or a total of 0, sets it
        // false.
        hasMore = result.getTotal() != 0 && result.getTotal() != result.getResultList().size();
    }

    @Override
    public void onResume() {
        super.onResume();

        adapterAttacher.refresh();
    }

}

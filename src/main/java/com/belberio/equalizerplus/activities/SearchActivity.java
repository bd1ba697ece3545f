/*
 * Runs a search across every music source the app reports and shows tracks, artists, albums and
 * playlists on four pager tabs. onCreate wraps each source, builds the views and presenters, and
 * only then registers the wrappers as listeners, because the wrappers' callbacks write into the
 * presenter fields. Submitting a query asks each source for page 0 of all four categories. Results
 * that arrive through a wrapper go to the matching presenter, tagged with that source's id. The
 * showingSuggestions flag switches between the idle description and the result pager, and any edit
 * after a search returns to the idle state.
 */
package com.belberio.equalizerplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.astuetz.PagerSlidingTabStrip;
import com.belberio.equalizerplus.dialogs.DialogCallbacks;
import com.belberio.equalizerplus.util.KeyboardUtils;
import com.belberio.equalizerplus.views.search.SearchResultPresenter;
import com.belberio.equalizerplus.views.search.adapter.AlbumResultPresenter;
import com.belberio.equalizerplus.views.search.adapter.ArtistResultPresenter;
import com.belberio.equalizerplus.views.search.adapter.PlaylistResultPresenter;
import com.belberio.equalizerplus.views.search.adapter.TrackResultPresenter;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.List;

import app.model.App;
import app.model.Album;
import app.model.Artist;
import app.model.CatalogItem;
import app.model.Track;
import app.model.AsyncResult;
import app.model.PlaylistRepositoryListener;

public class SearchActivity extends BasePlayerActivity implements View.OnClickListener,
        DialogCallbacks.DialogCallbackListener {

    protected Toolbar toolbar;

    protected EditText searchEditText;
    protected ImageButton clearButton;
    protected ImageView searchDescription;
    protected FrameLayout resultContainer;

    protected ViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;

    /**
     * Holds every source: each one searches. Filled before setupViews, which picks single- or
     * multi-source presenters from its size.
     */
    protected List<SourceWrapper> sourceWrappers;

    protected SearchResultPresenter<Track> tracksView;
    protected SearchResultPresenter<Artist> artistsView;
    protected SearchResultPresenter<Album> albumsView;
    protected SearchResultPresenter<CatalogItem> playlistsView;

    /* Control variables */
    protected boolean showingSuggestions;

    /**
     * Registers every wrapper as a listener on its source. onCreate calls this only after
     * setupViews has created the presenters that the callbacks use.
     */
    private void attachSources() {
        for (SourceWrapper sourceWrapper : sourceWrappers) {
            sourceWrapper.register();
        }
    }

    /**
     * Removes each wrapper from its source, so callbacks stop reaching the presenters of this
     * activity.
     */
    private void detachSources() {
        for (SourceWrapper sourceWrapper : sourceWrappers) {
            sourceWrapper.unregister();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the clear button is given this listener; any other view that reaches here throws
        // rather than being ignored.
        switch (view.getId()) {
            case R.id.activity_search_toolbar_btn_clear:
                // Passing false clears the query text as well as the results, and reopens the
                // keyboard.
                resetSearch(false);
                break;

            default:
                String message = "Unsupported view clicked. Found " + view;
                throw new IllegalArgumentException(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // Must run before setupViews, which chooses the presenter types from the number of
        // wrappers.
        loadMusicSources();

        setupViews();

        // Comes last, so a result delivered as soon as a wrapper is registered finds the
        // presenters already assigned.
        attachSources();
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy, so the sources stop calling into this activity while it
        // is torn down.
        detachSources();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent delivered to this instance starts over from an empty query with the
        // keyboard shown.
        resetSearch(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns to the idle state: description visible, results hidden and all four presenters
     * emptied. The text watcher passes true, which keeps the text the user just typed; false also
     * empties the field.
     */
    protected void resetSearch(boolean fromRotation) {
        // Set before the text is cleared. clear() fires onTextChanged, which sees true and does
        // not call back in here, then hides the clear button because the field is now empty.
        showingSuggestions = true;

        if (!fromRotation) {
            searchEditText.getText()
                    .clear();
            // Posted to the field's message queue, so the keyboard is requested on a later pass of
            // the UI thread rather than inside this call.
            searchEditText.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(searchEditText);
                }
            });
        }

        searchDescription.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the pager keeps its space in the layout.
        resultContainer.setVisibility(View.INVISIBLE);

        tracksView.clear();
        artistsView.clear();
        albumsView.clear();
        playlistsView.clear();
    }

    protected void bindViews() {

        toolbar = findViewById(R.id.activity_search_toolbar);

        clearButton = findViewById(R.id.activity_search_toolbar_btn_clear);
        searchEditText = findViewById(R.id.activity_search_toolbar_edit_text_search);
        searchDescription = findViewById(R.id.activity_search_search_description);
        resultContainer = findViewById(R.id.activity_search_result_container);
        viewPager = findViewById(R.id.activity_search_view_pager);
        tabStrip = findViewById(R.id.activity_search_pager_sliding_tab_strip);
    }

    /**
     * Every source is kept. With none, the list is empty and setupViews falls through to the
     * multi-source views.
     */
    protected void loadMusicSources() {
        List<AsyncResult> sources = App.getInstance()
                .getSources();

        sourceWrappers = new ArrayList<>(sources.size());

        for (AsyncResult source : sources) {
            sourceWrappers.add(new SourceWrapper(source));
        }
    }

    protected void setupViews() {
        bindViews();

        // Setting up the toolbar.
        setSupportActionBar(toolbar);
        // Shows the Up arrow; onOptionsItemSelected turns android.R.id.home into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Working the search edit text.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits. With an empty field it returns false,
                // so the key gets default handling and nothing is searched; other actions also
                // return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(textView.getText())) {
                        return false;
                    } else {
                        search(textView.getText()
                                .toString());
                        return true;
                    }
                }

                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // If there is some searches shown, reset everything and switch to suggestion mode.
                if (!showingSuggestions) {
                    // Passing true keeps the edit. For example, after searching "rock", typing "s"
                    // clears the results but leaves "rocks" in the field.
                    resetSearch(true);
                }

                // The clear button is shown only while the field holds text: typing "a" shows it,
                // and deleting back to empty hides it.
                if (TextUtils.isEmpty(searchEditText.getText())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Clear button;
        clearButton.setOnClickListener(this);

        // Setting up the view pager.
        viewPager.setAdapter(new ResultsPagerAdapter());
        tabStrip.setViewPager(viewPager);

        // Search views.
        if (sourceWrappers.size() == 1) {
            // Only one source available, use the single-source views.
            AsyncResult source = sourceWrappers.get(0)
                    .getMusicSource();

            // These presenters get the one source when they are built. The multi-source ones below
            // get only the activity, and every page reaches them with a source id from search or
            // from a wrapper.
            tracksView = new com.belberio.equalizerplus.views.results.TrackResultPresenter(this, source);
            artistsView = new com.belberio.equalizerplus.views.results.ArtistResultPresenter(this, source);
            albumsView = new com.belberio.equalizerplus.views.results.AlbumResultPresenter(this, source);
            playlistsView = new com.belberio.equalizerplus.views.results.PlaylistResultPresenter(this, source);
        } else {
            // Displays several sources, use the multi-source views.
            tracksView = new TrackResultPresenter(this);
            artistsView = new ArtistResultPresenter(this);
            albumsView = new AlbumResultPresenter(this);
            playlistsView = new PlaylistResultPresenter(this);
        }

        // Empty fields.
        showingSuggestions = true;
    }

    /**
     * Enters result mode and requests the first page (offset 0) of all four searches from each
     * source, in list order, keyed by the source's id. With two sources this makes eight loadPage
     * calls here. Results the wrappers receive later go to the same presenters under the same id.
     */
    protected void search(String searchTerm) {
        // Cleared so that the next keystroke in the field resets the results through the text
        // watcher.
        showingSuggestions = false;

        searchDescription.setVisibility(View.INVISIBLE);
        resultContainer.setVisibility(View.VISIBLE);

        KeyboardUtils.hideKeyboard(searchEditText);

        // Search for tracks, artists, albums and playlists for each source.
        for (SourceWrapper source : sourceWrappers) {
            AsyncResult musicSource = source.getMusicSource();

            // Tracks
            tracksView.loadPage(musicSource.getId(),
                    musicSource.searchTracks(searchTerm, 0));

            // Artists
            artistsView.loadPage(musicSource.getId(),
                    musicSource.searchArtists(searchTerm, 0));

            // Albums
            albumsView.loadPage(musicSource.getId(),
                    musicSource.searchAlbums(searchTerm, 0));

            // Playlists
            playlistsView.loadPage(musicSource.getId(),
                    musicSource.searchPlaylists(searchTerm, 0));
        }

    }

    @Override
    protected int getPlayerSlidingPanelId() {
        return R.id.activity_search_player_sliding_panel;
    }

    @Override
    protected int getSlidingUpPanelLayoutId() {
        return R.id.activity_search_sliding_up_panel_layout;
    }

    /**
     * Four fixed pages, whose order (tracks, artists, albums, playlists) must be the same in
     * getPageTitle and instantiateItem; any other position throws.
     */
    private class ResultsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.page_title_tracks);

                case 1:
                    return getString(R.string.page_title_artists);

                case 2:
                    return getString(R.string.page_title_albums);

                case 3:
                    return getString(R.string.page_title_playlists);

                default:
                    throw new IllegalArgumentException("Unsupported position : " + position);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;

            switch (position) {
                case 0:
                    view = tracksView.getView();
                    break;

                case 1:
                    view = artistsView.getView();
                    break;

                case 2:
                    view = albumsView.getView();
                    break;

                case 3:
                    view = playlistsView.getView();
                    break;

                default:
                    throw new IllegalArgumentException("Unsupported position. " +
                            "Found : " + position);
            }

            // Adds the presenter's own view and returns it as the page key that destroyItem later
            // removes.
            container.addView(view);
            return view;
        }

        // Removes the page view from the pager's container.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Listener bound to one source. It forwards each finished search to the presenter of the same
     * category, tagged with this source's id.
     */
    private class SourceWrapper extends PlaylistRepositoryListener {

        private final AsyncResult musicSource;

        private SourceWrapper(final AsyncResult musicSource) {
            super();

            // Rejects null up front, since getMusicSource, register, unregister and the callbacks
            // all use the source without checking it.
            if (musicSource == null) {
                throw new IllegalArgumentException("Music source can't be null.");
            }

            this.musicSource = musicSource;
        }

        public AsyncResult getMusicSource() {
            return musicSource;
        }

        public void register() {
            musicSource.addListener(this);
        }

        public void unregister() {
            musicSource.removeListener(this);
        }

        @Override
        public void onTrackSearchLoaded(AsyncResult.MusicSourceResult<Track> result) {
            tracksView.loadPage(musicSource.getId(), result);
        }

        @Override
        public void onAlbumSearchLoaded(AsyncResult.MusicSourceResult<Album> result) {
            albumsView.loadPage(musicSource.getId(), result);
        }

        @Override
        public void onArtistSearchLoaded(AsyncResult.MusicSourceResult<Artist> result) {
            artistsView.loadPage(musicSource.getId(), result);
        }

        @Override
        public void onCatalogSearchLoaded(AsyncResult.MusicSourceResult<CatalogItem> result) {
            // Catalog results fill the playlists tab.
            playlistsView.loadPage(musicSource.getId(), result);
        }
    }
}

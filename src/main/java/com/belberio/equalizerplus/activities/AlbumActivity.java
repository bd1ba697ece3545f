/*
 * Shows one album's tracks in a list under a header with the cover, album and artist names and a
 * play button, and lets the user play them, append them to the player queue or add them to a
 * playlist. startForAlbum packs the album into intent extras; onCreate checks them, resolves the
 * music source by id, binds the views, fetches tracks from offset 0 and registers a source
 * listener that onDestroy removes. Every track result, whether returned directly or delivered
 * through the listener, goes through onTracksLoaded, which replaces or extends the adapter and
 * updates trackOffset and hasMorePages; onScroll asks for more tracks near the end of the list.
 * When is_sw600dp_land is false the header is a separate view that slides up with the list;
 * otherwise it is a list header view over a darkened background cover.
 */
package com.belberio.equalizerplus.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.nineoldandroids.view.ViewHelper;

import app.model.Album;
import app.model.CatalogItem;
import app.model.MediaItem;
import app.model.Track;
import app.model.AsyncResult;
import app.model.PlaylistRepositoryListener;
import app.library.LocalMusicSource;
import app.model.App;
import app.cache.CoverCache;

import com.belberio.equalizerplus.adapters.TrackNumberAdapter;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.dialogs.DialogCallbacks;
import com.belberio.equalizerplus.presets.RecentActivityManager;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Activity to display the tracks of a given album.
 */
public class AlbumActivity extends BasePlayerActivity implements AbsListView.OnScrollListener, View.OnClickListener,
        DialogCallbacks.DialogCallbackListener {

    /**
     * Intent extra keys written by startForAlbum; checkExtras rejects an intent that lacks any of
     * the six keys, including the cover key, whose value may be null.
     */
    public static final String EXTRA_ALBUM_ID = "AlbumActivity.Extra.EXTRA_ALBUM_ID";
    public static final String EXTRA_ALBUM_NAME = "AlbumActivity.Extra.EXTRA_ALBUM_NAME";
    public static final String EXTRA_ALBUM_TYPE = "AlbumActivity.Extra.EXTRA_ALBUM_TYPE";
    public static final String EXTRA_ARTIST_NAME = "AlbumActivity.Extra.EXTRA_ARTIST_NAME";
    public static final String EXTRA_ALBUM_COVER = "AlbumActivity.Extra.EXTRA_ALBUM_COVER";
    public static final String EXTRA_MUSIC_SOURCE_ID = "AlbumActivity.Extra.EXTRA_MUSIC_SOURCE_ID";
    /**
     * Id of the menu item that onCreateOptionsMenu adds only for a LocalMusicSource;
     * onOptionsItemSelected matches it in its switch like the inflated items.
     */
    private static final int ADD_ALBUM_TO_PLAYLIST_ID = R.id.popup_album_add_to_playlist;

    protected PlaylistRepositoryListener sourceListener;
    /**
     * Resolved from EXTRA_MUSIC_SOURCE_ID in onCreate; sourceListener is added to it there and
     * removed from it in onDestroy.
     */
    protected AsyncResult musicSource;
    protected String albumId;

    protected View playButton;
    protected View clippingHeader;
    protected View headerBottomBorder;
    protected ImageView backgroundCoverView;
    protected ListView listView;
    protected TrackNumberAdapter adapter;
    protected ImageView coverView;
    protected Toolbar toolbar;
    protected TextView artistNameView;
    protected TextView albumNameView;

    /**
     * Pixels the clipping header may move up, read from a dimension resource; set only for the
     * layout without a list header view.
     */
    protected float maxScroll;
    protected float listPaddingTop;
    /**
     * Size of the last accepted result list, passed as the offset of the next fetchAlbumTracks
     * call.
     */
    protected int trackOffset;
    /**
     * True while the last accepted result's total differs from its list size; it enables paging in
     * onScroll and the append branch of onTracksLoaded.
     */
    protected boolean hasMorePages;
    /**
     * Makes the first onScroll call position the header even if the list is not at position 0.
     */
    protected boolean headerNeedsUpdate;

    /**
     * Start an Activity to display album's tracks.
     *
     * @param context Context to start the activity.
     * @param album   Album to get the tracks list.
     */
    public static void startForAlbum(Context context, Album album) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra(EXTRA_ALBUM_ID, album.getId());
        intent.putExtra(EXTRA_ALBUM_TYPE, album.getDataType());
        intent.putExtra(EXTRA_ALBUM_NAME, album.getAlbumName());
        intent.putExtra(EXTRA_ARTIST_NAME, album.getArtistName());
        // A cover path is looked up in CoverCache only for albums that are MediaItems; other
        // albums still get the key, with a null value, so checkExtras passes.
        intent.putExtra(EXTRA_ALBUM_COVER, album instanceof MediaItem ? CoverCache.getCover((MediaItem) album) : null);
        intent.putExtra(EXTRA_MUSIC_SOURCE_ID, album.getSourceId());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // bindViews wires only one of these two buttons, depending on the layout; either one
        // replaces the player's queue with the adapter's tracks, starts playback and expands the
        // player panel.
        if (id == R.id.activity_album_clipping_header_play_btn || id == R.id.activity_album_header_play_btn) {
            PlayerManager.requireInstance().replaceTrackList(adapter.getTracks());
            PlayerManager.requireInstance().startCurrentTrack();
            slidingPanel.expandPanel();

            // add to recent
            addAlbumToRecent();
        } else {
            // Only the play button gets this activity as click listener, so any other view here is
            // a programming error.
            throw new IllegalArgumentException("View clicked not supported. Found : " + v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        Intent intent = getIntent();
        // Runs before any extra is read, so the -1 default below is never used for a well-formed
        // intent.
        checkExtras(intent);

        int musicSourceId = intent.getIntExtra(EXTRA_MUSIC_SOURCE_ID, -1);
        musicSource = App.getInstance().getMusicSource(musicSourceId);
        albumId = intent.getStringExtra(EXTRA_ALBUM_ID);

        // musicSource and albumId must be set before setupContent, which fetches the first tracks;
        // createListener must run before addListener so a non-null listener is registered.
        setupToolbar();
        setupContent(intent);
        createListener();
        musicSource.addListener(sourceListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album, menu);

        // show add to playlist only for local source
        if (musicSource instanceof LocalMusicSource) {
            // Order 500 places the item among the inflated ones by menu order.
            menu.add(Menu.NONE, ADD_ALBUM_TO_PLAYLIST_ID, 500, getString(R.string.popup_album_add_to_playlist));
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with addListener in onCreate so the source stops calling back into this activity
        // once it is destroyed.
        musicSource.removeListener(sourceListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            case R.id.menu_album_action_play_all:
                // Same action as the header play button.
                PlayerManager.requireInstance().replaceTrackList(adapter.getTracks());
                PlayerManager.requireInstance().startCurrentTrack();
                slidingPanel.expandPanel();

                // add to recent
                addAlbumToRecent();
                handled = true;
                break;
            case R.id.menu_album_action_add_all:
                // Appends to the current queue instead of replacing it, and does not start
                // playback.
                PlayerManager.requireInstance().appendTracks(adapter.getTracks());

                // add to recent
                addAlbumToRecent();
                handled = true;
                break;
            case R.id.menu_album_action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                handled = true;
                break;
            case ADD_ALBUM_TO_PLAYLIST_ID:
                addAlbumToPlaylist();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // move the clipping header along with the first list item
        if ((headerNeedsUpdate || listView.getFirstVisiblePosition() == 0)
                && listView.getChildAt(0) != null) {
            headerNeedsUpdate = false;

            // Distance the first visible row has scrolled above the list's top padding; example
            // with listPaddingTop 300, maxScroll 250 and a child top of 100: top 200, ratio 0.8,
            // the header moves up 200 px and the border stays hidden.
            float top = listPaddingTop - listView.getChildAt(0).getTop();
            float ratio = Math.min(top / maxScroll, 1f);
            ViewHelper.setTranslationY(clippingHeader, -maxScroll * ratio);
            // Past maxScroll the ratio is clamped to 1, so the header stays pinned at -maxScroll,
            // shows its bottom border and is scaled by 1.01.
            if (top > maxScroll) {
                headerBottomBorder.setVisibility(View.VISIBLE);
                ViewHelper.setScaleX(clippingHeader, 1.01f);
                ViewHelper.setScaleY(clippingHeader, 1.01f);
            } else {
                headerBottomBorder.setVisibility(View.INVISIBLE);
                ViewHelper.setScaleX(clippingHeader, 1f);
                ViewHelper.setScaleY(clippingHeader, 1f);
            }
        }

        // load the next tracks when the end of the list is reached
        if (hasMorePages && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            // Triggered while more tracks exist and the last visible row is within the final
            // screenful, e.g. 50 items with 10 visible loads once the last visible position
            // reaches 40; the result is handled like a listener result.
            AsyncResult.MusicSourceResult<Track> trackResult = musicSource.fetchAlbumTracks(albumId, trackOffset);
            onTracksLoaded(trackResult);
        }
    }

    protected void checkExtras(Intent intent) {
        // Every key written by startForAlbum must be present.
        if (!intent.hasExtra(EXTRA_ALBUM_ID) || !intent.hasExtra(EXTRA_ALBUM_TYPE) || !intent.hasExtra(EXTRA_ARTIST_NAME)
                || !intent.hasExtra(EXTRA_ALBUM_NAME) || !intent.hasExtra(EXTRA_ALBUM_COVER)
                || !intent.hasExtra(EXTRA_MUSIC_SOURCE_ID)) {
            throw new IllegalArgumentException("Missing Extras. Please use AlbumActivity#startForAlbum(Album)");
        }
    }

    protected void bindViews() {
        listView = findViewById(R.id.activity_album_list_view);

        // The boolean resource picks the layout: false binds the clipping header in the activity
        // layout, true inflates a header into the list and uses a darkened background cover.
        if (!getResources().getBoolean(R.bool.is_sw600dp_land)) {
            playButton = findViewById(R.id.activity_album_clipping_header_play_btn);
            albumNameView = findViewById(R.id.activity_album_clipping_header_album_name);
            artistNameView = findViewById(R.id.activity_album_clipping_header_artist_name);
            coverView = findViewById(R.id.activity_album_clipping_header_cover);
            clippingHeader = findViewById(R.id.activity_album_clipping_header);
            headerBottomBorder = findViewById(R.id.activity_album_clipping_header_bottom_border);
        } else {
            // tablet land so create a separated header
            View headerView = LayoutInflater.from(this).inflate(R.layout.activity_album_header, listView, false);
            // setupContent calls bindViews before setAdapter, the order older ListView versions
            // require for addHeaderView.
            listView.addHeaderView(headerView);

            playButton = headerView.findViewById(R.id.activity_album_header_play_btn);
            albumNameView = headerView.findViewById(R.id.activity_album_header_album_name);
            artistNameView = headerView.findViewById(R.id.activity_album_header_artist_name);
            coverView = headerView.findViewById(R.id.activity_album_header_cover);
            backgroundCoverView = findViewById(R.id.activity_album_content_background_cover);

            // DARKEN with semi-transparent black dims the background cover so the header text
            // stays readable.
            backgroundCoverView.setColorFilter(
                    Color.parseColor("#CC000000"),
                    PorterDuff.Mode.DARKEN);
        }
    }

    protected void createListener() {
        // Anonymous listener registered on musicSource in onCreate.
        sourceListener = new PlaylistRepositoryListener() {

            @Override
            public void onTracksByIdLoaded(AsyncResult.MusicSourceResult<Track> result) {
                // onTracksLoaded drops results whose request id is not albumId, so track results
                // for other albums are ignored here.
                AlbumActivity.this.onTracksLoaded(result);
            }

            @Override
            public void onPlaylistsLoaded(AsyncResult.MusicSourceResult<CatalogItem> catalogResult) {
                // reload the album from the start
                trackOffset = 0;
                // hasMorePages is not reset, so onTracksLoaded either appends the tail of a longer
                // result or replaces the list with the reloaded tracks.
                AsyncResult.MusicSourceResult<Track> trackResult = musicSource.fetchAlbumTracks(albumId, trackOffset);
                AlbumActivity.this.onTracksLoaded(trackResult);
            }
        };
    }

    protected void setupToolbar() {
        toolbar = findViewById(R.id.activity_album_tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The toolbar title is blanked because the names are shown in the header.
            actionBar.setTitle("");
        }
    }

    protected void setupContent(Intent intent) {
        bindViews();

        String albumName = intent.getStringExtra(EXTRA_ALBUM_NAME);
        String artistName = intent.getStringExtra(EXTRA_ARTIST_NAME);
        final String albumCover = intent.getStringExtra(EXTRA_ALBUM_COVER);

        // playButton was bound by bindViews from whichever header this layout uses.
        playButton.setOnClickListener(this);

        adapter = new TrackNumberAdapter(this);
        listView.setAdapter(adapter);

        albumNameView.setText(albumName);
        artistNameView.setText(artistName);

        // setup loader for Album cover
        if (!getResources().getBoolean(R.bool.is_sw600dp_land)) {
            // Scroll tracking is needed only for the sliding clipping header; headerNeedsUpdate
            // makes the first callback position it.
            listView.setOnScrollListener(this);
            maxScroll = getResources().getDimensionPixelSize(R.dimen.activity_album_clipping_header_max_scroll);
            listPaddingTop = getResources().getDimensionPixelSize(R.dimen.activity_album_list_view_padding_top);
            headerNeedsUpdate = true;
        } else {
            // backgroundCoverView is bound only in this layout, so it is loaded only here.
            Glide.with(this)
                    .load(albumCover)
                    .placeholder(R.drawable.ic_cover_bg)
                    .into(backgroundCoverView);
        }
        // The header cover is loaded in both layouts, with a placeholder drawable shown until the
        // image is ready.
        Glide.with(this)
                .load(albumCover)
                .placeholder(R.drawable.ic_cover_bg)
                .into(coverView);

        // Clearing paging state first makes onTracksLoaded take its replace branch, where an empty
        // album shows a toast and finishes the activity.
        hasMorePages = false;
        trackOffset = 0;

        AsyncResult.MusicSourceResult<Track> trackResult = musicSource.fetchAlbumTracks(albumId, trackOffset);
        onTracksLoaded(trackResult);
    }

    /**
     * Results are dropped when they are errors or when their request id is not albumId, so track
     * results requested for another id never reach the adapter.
     */
    @SuppressLint("NewApi")
    protected void onTracksLoaded(AsyncResult.MusicSourceResult<Track> result) {
        // ensure result code not in error and result for current album id
        if (result.getResultCode() == AsyncResult.RESULT_ERROR || !result.getRequestId().equals(albumId)) {
            // Nothing changes for a dropped result: adapter, trackOffset and hasMorePages keep
            // their values.
            return;
        }

        // save list view top position
        Parcelable listState = listView.onSaveInstanceState();

        // Each result list is treated as holding the tracks from the start of the album, so only
        // the part past the adapter's count is appended; example: adapter holds 20, result holds
        // 40, tracks 20 to 39 are added.
        if (hasMorePages && adapter.getCount() < result.getResultList().size()) {
            adapter.addTracks(result.getResultList().subList(adapter.getCount(), result.getResultList().size()));
        } else {
            // if no track, finish the album activity and show a toast error message
            if (result.getResultList().isEmpty()) {
                // Only reached in the replace branch; the append branch needs a list longer than
                // the adapter and so cannot see an empty one.
                Toast.makeText(this, R.string.activity_album_toast_no_track, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // Replace branch: the whole list is swapped for the result.
            adapter.clear();
            adapter.addTracks(result.getResultList());
        }

        // restore list view top position
        listView.onRestoreInstanceState(listState);

        // Example: a result of 20 tracks with total 35 gives trackOffset 20 and hasMorePages true;
        // a result of 35 gives false.
        trackOffset = result.getResultList().size();
        hasMorePages = result.getTotal() != result.getResultList().size();
    }

    /**
     * Only for the source with id 0: the album is looked up by albumId and recorded as recent only
     * when exactly one album is returned.
     */
    private void addAlbumToRecent() {
        // add to recent
        if (musicSource.getId() == 0) {
            List<Album> albums = musicSource.fetchAlbum(albumId).getResultList();
            if (albums.size() == 1) {
                RecentActivityManager recentActivityManager = RecentActivityManager.getInstance(this);
                recentActivityManager.addRecent(albums.get(0));
            }
        }
    }

    private void addAlbumToPlaylist() {
        // The menu item that leads here is added only for a LocalMusicSource, so any other source
        // is a programming error.
        if (!(musicSource instanceof LocalMusicSource)) {
            throw new IllegalArgumentException("Only album from the local source can be added to playlist. Found: " + musicSource);
        }

        // take only local library
        LocalMusicSource localMusicSource = (LocalMusicSource) App.getInstance().getMusicSource(0);
        // Source 0 is taken from App instead of musicSource; if it is not available the action
        // silently does nothing.
        if (localMusicSource == null) {
            // local music source not available
            return;
        }

        List<Track> tracks = adapter.getTracks();
        // An empty adapter reports a toast instead of opening the dialog.
        if (tracks == null || tracks.isEmpty()) {
            Toast.makeText(this, R.string.add_to_playlist_error_no_tracks, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog gets the tracks currently held by the adapter, so tracks not yet paged in are
        // left out.
        AddToPlaylistDialog.newInstanceForTracks(tracks).show(getSupportFragmentManager(), null);
    }

    @Override
    protected int getSlidingUpPanelLayoutId() {
        // Ids inside activity_album for the sliding-up panel layout and the player panel, supplied
        // to BasePlayerActivity through these overrides.
        return R.id.activity_album_sliding_up_panel_layout;
    }

    @Override
    protected int getPlayerSlidingPanelId() {
        return R.id.activity_album_player_sliding_panel;
    }
}

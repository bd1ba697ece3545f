/*
 * Shows one artist's tracks grouped by album under a header with the cover, artist name and a play
 * button, and lets the user play them, append them to the player queue or add them to a playlist.
 * startForArtist packs the artist into intent extras; onCreate checks them, resolves the music
 * source, binds the views, fetches the artist's albums from offset 0 and only then registers a
 * source listener that onDestroy removes. onAlbumsLoaded rebuilds the adapter by fetching each
 * album's tracks and keeping those that match the artist by id or by name; the listener feeds
 * later album and track results back into the adapter and asks for remaining tracks. When
 * is_sw600dp_land is false the header slides up with the list; otherwise it is a list header view
 * over a darkened background cover.
 */
package com.belberio.equalizerplus.activities;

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
import app.model.Artist;
import app.model.CatalogItem;
import app.model.MediaItem;
import app.model.Track;
import app.model.AsyncResult;
import app.model.PlaylistRepositoryListener;
import app.library.item.SongItem;
import app.model.App;
import app.cache.CoverCache;

import com.belberio.equalizerplus.adapters.AlbumDetailAdapter;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.dialogs.DialogCallbacks;
import com.belberio.equalizerplus.presets.RecentActivityManager;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Activity to display the tracks of a given artist.
 */
public class ArtistActivity extends BasePlayerActivity implements AbsListView.OnScrollListener, View.OnClickListener,
        DialogCallbacks.DialogCallbackListener {

    /**
     * Intent extra keys written by startForArtist; checkExtras requires all five, including the
     * cover key, whose value may be null.
     */
    public static final String EXTRA_ARTIST_ID = "ArtistActivity.Extra.EXTRA_ARTIST_ID";
    public static final String EXTRA_ARTIST_NAME = "ArtistActivity.Extra.EXTRA_ARTIST_NAME";
    public static final String EXTRA_ARTIST_TYPE = "ArtistActivity.Extra.EXTRA_ARTIST_TYPE";
    public static final String EXTRA_ARTIST_COVER = "ArtistActivity.Extra.EXTRA_ARTIST_COVER";
    public static final String EXTRA_MUSIC_SOURCE_ID = "ArtistActivity.Extra.EXTRA_MUSIC_SOURCE_ID";

    protected PlaylistRepositoryListener sourceListener;
    /**
     * Set in onCreate from EXTRA_ARTIST_ID; filterTracksByArtist compares it as a string with each
     * SongItem's artist id.
     */
    private String artistId;
    /**
     * Set in setupContent; filterTracksByArtist uses it as a substring to match track artist
     * names.
     */
    private String artistName;
    protected AsyncResult musicSource;

    protected View clippingHeader;
    protected View headerBottomBorder;
    protected ListView listView;
    protected AlbumDetailAdapter adapter;
    protected ImageView backgroundCoverView;
    protected ImageView coverView;
    protected Toolbar toolbar;
    protected TextView artistNameView;

    protected float maxScroll;
    protected float listPaddingTop;
    /**
     * Makes the first onScroll call position the header even if the list is not at position 0.
     */
    protected boolean headerNeedsUpdate;

    /**
     * Start an Activity to display artist's tracks.
     *
     * @param context Context to start the activity.
     * @param artist  Artist to get the tracks list.
     */
    public static void startForArtist(Context context, Artist artist) {
        Intent intent = new Intent(context, ArtistActivity.class);
        intent.putExtra(EXTRA_ARTIST_ID, artist.getId());
        intent.putExtra(EXTRA_ARTIST_TYPE, artist.getDataType());
        intent.putExtra(EXTRA_ARTIST_NAME, artist.getArtistName());
        // A cover path is looked up in CoverCache only for artists that are MediaItems; otherwise
        // the key is written with a null value.
        intent.putExtra(EXTRA_ARTIST_COVER, artist instanceof MediaItem ? CoverCache.getCover((MediaItem) artist) : null);
        intent.putExtra(EXTRA_MUSIC_SOURCE_ID, artist.getSourceId());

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
        // bindViews wires only the button of the header in use; either one replaces the player's
        // queue with the adapter's tracks, starts playback and expands the player panel.
        if (id == R.id.activity_artist_clipping_header_play_btn || id == R.id.activity_artist_header_play_btn) {
            PlayerManager.requireInstance().replaceTrackList(adapter.getTracks());
            PlayerManager.requireInstance().startCurrentTrack();
            slidingPanel.expandPanel();

            // add to recent
            addArtistToRecent();
        } else {
            // Only the play button gets this activity as click listener, so any other view here is
            // a programming error.
            throw new IllegalArgumentException("View clicked not supported. Found : " + v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist);

        Intent intent = getIntent();
        // Throws before any extra is read.
        checkExtras(intent);

        int musicSourceId = intent.getIntExtra(EXTRA_MUSIC_SOURCE_ID, -1);
        musicSource = App.getInstance().getMusicSource(musicSourceId);

        setupToolbar();
        setupContent(intent);
        createListener();

        // artistId must be set before onAlbumsLoaded, whose filter needs both artistId and the
        // artistName that setupContent stored.
        artistId = intent.getStringExtra(EXTRA_ARTIST_ID);
        AsyncResult.MusicSourceResult<Album> result = musicSource.fetchArtistAlbums(artistId, 0);
        onAlbumsLoaded(result);

        // Registered after the first load, so that load is handled only through the direct call
        // above.
        musicSource.addListener(sourceListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_artist, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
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
            case R.id.menu_artist_action_play_all:
                // Same action as the header play button.
                PlayerManager.requireInstance().replaceTrackList(adapter.getTracks());
                PlayerManager.requireInstance().startCurrentTrack();
                slidingPanel.expandPanel();

                // add to recent
                addArtistToRecent();
                handled = true;
                break;
            case R.id.menu_artist_action_add_all:
                // Appends to the current queue instead of replacing it, and does not start
                // playback.
                PlayerManager.requireInstance().appendTracks(adapter.getTracks());

                // add to recent
                addArtistToRecent();
                handled = true;
                break;
            case R.id.menu_artist_action_add_to_playlist:
                // Handled for any source; the dialog gets the tracks the adapter currently holds,
                // or a toast reports that there are none.
                List<Track> tracks = adapter.getTracks();
                if (tracks == null || tracks.isEmpty()) {
                    Toast.makeText(this, R.string.add_to_playlist_error_no_tracks, Toast.LENGTH_SHORT).show();
                } else {
                    AddToPlaylistDialog.newInstanceForTracks(tracks).show(getSupportFragmentManager(), null);
                }
                handled = true;
                break;
            case R.id.menu_artist_action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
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
            // with listPaddingTop 200, maxScroll 150 and a child top of -50: top 250, ratio
            // clamped to 1, the header is pinned at -150 px with its border shown and a 1.01
            // scale.
            float top = listPaddingTop - listView.getChildAt(0).getTop();
            float ratio = Math.min(top / maxScroll, 1f);
            ViewHelper.setTranslationY(clippingHeader, -maxScroll * ratio);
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
    }

    protected void checkExtras(Intent intent) {
        // Every key written by startForArtist must be present.
        if (!intent.hasExtra(EXTRA_ARTIST_TYPE) || !intent.hasExtra(EXTRA_ARTIST_ID) || !intent.hasExtra(EXTRA_ARTIST_NAME)
                || !intent.hasExtra(EXTRA_ARTIST_COVER) || !intent.hasExtra(EXTRA_MUSIC_SOURCE_ID)) {
            throw new IllegalArgumentException("Missing extras. Please use ArtistActivity#startForArtist().");
        }
    }

    protected void bindViews() {
        listView = findViewById(R.id.activity_artist_list_view);

        // The boolean resource picks the layout; unlike AlbumActivity, the play button's click
        // listener is set here rather than in setupContent.
        if (!getResources().getBoolean(R.bool.is_sw600dp_land)) {
            coverView = findViewById(R.id.activity_artist_clipping_header_cover);
            clippingHeader = findViewById(R.id.activity_artist_clipping_header);
            headerBottomBorder = findViewById(R.id.activity_artist_clipping_header_bottom_border);
            artistNameView = findViewById(R.id.activity_artist_clipping_header_artist_name);
            findViewById(R.id.activity_artist_clipping_header_play_btn).setOnClickListener(this);
        } else {
            backgroundCoverView = findViewById(R.id.activity_artist_content_background_cover);
            // DARKEN with semi-transparent black dims the background cover behind the header.
            backgroundCoverView.setColorFilter(Color.parseColor(
                    "#CC000000"),
                    PorterDuff.Mode.DARKEN);

            View headerView = LayoutInflater.from(this).inflate(R.layout.activity_artist_header, listView, false);
            // setupContent calls bindViews before setAdapter, the order older ListView versions
            // require for addHeaderView.
            listView.addHeaderView(headerView);
            coverView = headerView.findViewById(R.id.activity_artist_header_cover);
            artistNameView = headerView.findViewById(R.id.activity_artist_header_artist_name);
            headerView.findViewById(R.id.activity_artist_header_play_btn).setOnClickListener(this);
        }
    }

    protected void createListener() {
        // Anonymous listener registered on musicSource in onCreate.
        sourceListener = new PlaylistRepositoryListener() {

            @Override
            public void onAlbumsByIdLoaded(AsyncResult.MusicSourceResult<Album> albumResult) {
                // onAlbumsLoaded checks no request id, so any album result delivered here rebuilds
                // the whole list.
                ArtistActivity.this.onAlbumsLoaded(albumResult);
            }

            @Override
            public void onTracksByIdLoaded(AsyncResult.MusicSourceResult<Track> trackResult) {
                // The count before the update is kept so the code can tell whether
                // updateAlbumTracks added anything.
                int shown = adapter.getCount();
                adapter.updateAlbumTracks(trackResult);
                adapter.notifyDataSetChanged();
                // An album whose first tracks by the artist arrive now is not listed yet: list the
                // albums again.
                List<Track> artistTracks = filterTracksByArtist(trackResult.getResultList());
                List<Track> listedTracks = adapter.getTracks();
                // Collections.disjoint compares with equals, so the reload happens only when none
                // of the artist's new tracks is already listed.
                if (adapter.getCount() == shown && !artistTracks.isEmpty()
                        && (listedTracks == null || Collections.disjoint(listedTracks, artistTracks))) {
                    ArtistActivity.this.onAlbumsLoaded(musicSource.fetchArtistAlbums(artistId, 0));
                }
                // request the remaining tracks
                if (trackResult.getTotal() > trackResult.getResultList().size()) {
                    // Asks for the rest of the album from the number of tracks already returned;
                    // the returned result is not used here.
                    musicSource.fetchAlbumTracks(trackResult.getRequestId(), trackResult.getResultList().size());
                }
            }

            @Override
            public void onPlaylistsLoaded(AsyncResult.MusicSourceResult<CatalogItem> catalogResult) {
                // reload all the albums of the artist
                AsyncResult.MusicSourceResult<Album> albumResult = musicSource.fetchArtistAlbums(artistId, 0);
                // Rebuilds the artist's albums from offset 0.
                ArtistActivity.this.onAlbumsLoaded(albumResult);
            }
        };
    }

    protected void setupToolbar() {
        toolbar = findViewById(R.id.activity_artist_tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The toolbar title is blanked because the name is shown in the header.
            actionBar.setTitle("");
        }
    }

    protected void setupContent(Intent intent) {
        bindViews();

        artistName = intent.getStringExtra(EXTRA_ARTIST_NAME);
        final String artistCover = intent.getStringExtra(EXTRA_ARTIST_COVER);

        // The adapter is given musicSource as well as the activity.
        adapter = new AlbumDetailAdapter(this, musicSource);
        listView.setAdapter(adapter);

        artistNameView.setText(artistName);

        // setup loader for artist cover
        if (!getResources().getBoolean(R.bool.is_sw600dp_land)) {
            // Scroll tracking is needed only for the sliding clipping header; headerNeedsUpdate
            // makes the first callback position it.
            maxScroll = getResources().getDimensionPixelSize(R.dimen.activity_artist_clipping_header_max_scroll);
            listPaddingTop = getResources().getDimensionPixelSize(R.dimen.activity_artist_list_view_padding_top);
            listView.setOnScrollListener(this);
            headerNeedsUpdate = true;
        } else {
            // backgroundCoverView is bound only in this layout, so it is loaded only here.
            Glide.with(this)
                    .load(artistCover)
                    .placeholder(R.drawable.ic_cover_bg)
                    .into(backgroundCoverView);
        }
        // The header cover is loaded in both layouts, with a placeholder drawable shown until the
        // image is ready.
        Glide.with(this)
                .load(artistCover)
                .placeholder(R.drawable.ic_cover_bg)
                .into(coverView);
    }

    /**
     * Rebuilds the whole adapter from an album result; error results are ignored and leave the
     * current list in place.
     */
    protected void onAlbumsLoaded(AsyncResult.MusicSourceResult<Album> result) {
        // ensure result code not in error
        if (result.getResultCode() == AsyncResult.RESULT_ERROR) {
            return;
        }

        // if no album, finish the activity and show a toast error message
        if (result.getResultList().isEmpty()) {
            // An artist with no album shows a toast and closes the activity.
            Toast.makeText(this, R.string.activity_artist_toast_no_track, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // save list view top position
        Parcelable listState = listView.onSaveInstanceState();

        // Items are cleared only after the empty check, so a closing activity keeps its list
        // untouched.
        adapter.clearItems();

        for (Album album : result.getResultList()) {
            // Each album's tracks are fetched from offset 0 and the returned result is used as is.
            // Albums whose result is an error, or that have no track by this artist, are left out,
            // so the list can end empty without closing the activity.
            AsyncResult.MusicSourceResult<Track> albumTracks = musicSource.fetchAlbumTracks(album.getId(), 0);
            // Each fetch result is used synchronously.
            if (albumTracks.getResultCode() != AsyncResult.RESULT_ERROR) {
                List<Track> tracks = filterTracksByArtist(albumTracks.getResultList());
                if (!tracks.isEmpty()) {
                    AlbumDetailAdapter.AlbumTracks albumTracksItem = new AlbumDetailAdapter.AlbumTracks(album, tracks);
                    adapter.addAlbum(albumTracksItem);
                }
            }
        }

        // Notified once after all albums are added, rather than per album.
        adapter.notifyDataSetChanged();

        // restore list view top position
        listView.onRestoreInstanceState(listState);
    }

    private List<Track> filterTracksByArtist(List<Track> tracks) {
        // Keeps input order; a track is kept if it is a SongItem whose artist id, as a string,
        // equals artistId, or if its artist name contains artistName. Example: artistName "Foo"
        // keeps a track credited "Foo feat. Bar"; the match is case-sensitive.
        List<Track> result = new ArrayList<>();

        for (int i = 0, size = tracks.size(); i < size; i++) {
            Track track = tracks.get(i);
            boolean add = false;

            if (track instanceof SongItem) {
                SongItem songItem = (SongItem) track;
                Long artistId = songItem.getArtistId();
                // Long.toString gives the decimal form, so artist id 12 matches artistId "12".
                if (this.artistId.equals(Long.toString(artistId))) {
                    add = true;
                }
            }

            // The name check also covers tracks that are not SongItems and SongItems whose id did
            // not match.
            if (!add) {
                String artistName = track.getArtistName();
                if (artistName != null && artistName.contains(this.artistName)) {
                    add = true;
                }
            }

            if (add) {
                result.add(track);
            }
        }

        return result;
    }

    /**
     * Only for the source with id 0: the artist is looked up by artistId and recorded as recent
     * only when exactly one artist is returned.
     */
    private void addArtistToRecent() {
        // add to recent
        if (musicSource.getId() == 0) {
            List<Artist> artists = musicSource.fetchArtist(artistId).getResultList();
            if (artists.size() == 1) {
                RecentActivityManager recentActivityManager = RecentActivityManager.getInstance(this);
                recentActivityManager.addRecent(artists.get(0));
            }
        }
    }

    @Override
    protected int getSlidingUpPanelLayoutId() {
        // Ids inside activity_artist for the sliding-up panel layout and the player panel,
        // supplied to BasePlayerActivity through these overrides.
        return R.id.activity_artist_sliding_up_panel_layout;
    }

    @Override
    protected int getPlayerSlidingPanelId() {
        return R.id.activity_artist_player_sliding_panel;
    }
}

/*
 * Turns one album row into actions: tapping the row opens the album screen, and the overflow
 * button opens a popup menu whose entries play, queue or add the album's tracks to a playlist.
 * Every action reads the public album field and fetches the tracks from the music source that
 * matches the album's source id. The actions that touch the player also record the album as recent
 * when its source id is 0, the same id used elsewhere to look up the LocalMusicSource.
 */
package com.belberio.equalizerplus.views.library;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v4.app.FragmentActivity;

import com.belberio.equalizerplus.activities.AlbumActivity;
import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.model.SourceEntry;
import com.belberio.equalizerplus.presets.RecentActivityManager;
import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplusforandroidpro.R;
import app.model.Album;
import app.model.Track;
import app.model.AsyncResult;
import app.library.LocalMusicSource;
import app.library.item.AlbumItem;
import app.model.App;

import java.util.List;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * View holder for album items.
 */
public class AlbumLibraryViewHolder
        extends BaseLibraryViewHolder<SourceEntry>
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * The album that every action reads. This holder never reads the inherited item field, so
     * whoever binds the row must set album before any click can reach it.
     */
    public Album album;

    /**
     * Taken from the row view once at construction and reused to start the album screen, record
     * recents and show toasts.
     */
    private final Context context;

    public TextView titleView;

    public TextView artistView;

    public TextView trackCountView;

    public View overflowButton;

    /**
     * Caches the row's child views and registers this holder as the click listener of both the
     * overflow button and the whole row, so onClick has to tell the two apart by view id.
     */
    public AlbumLibraryViewHolder(View view) {
        this.context = view.getContext();
        cover = view.findViewById(R.id.row_album_library_cover);
        titleView = view.findViewById(R.id.row_album_library_title);
        artistView = view.findViewById(R.id.row_album_library_artist);
        trackCountView = view.findViewById(R.id.row_album_library_number_of_tracks);
        (overflowButton = view.findViewById(R.id.row_album_library_overflow_button)).setOnClickListener(this);
        view.setOnClickListener(this);
    }

    private void addAllToQueue() {
        // Appends the album's tracks one by one in list order, reading the fetched result list
        // right away.
        for (Track track : App.getInstance().getMusicSource(album.getSourceId()).fetchAlbumTracks(album.getId(), 0).getResultList()) {
            PlayerManager.requireInstance().appendTrack(track);
        }
        // Only albums from source 0 are recorded as recent; albums from any other source are
        // queued without a recent entry.
        if (album.getSourceId() == 0) {
            RecentActivityManager.getInstance(context).addRecent(album);
        }
    }

    private void addToPlaylist() {
        // Guards against callers outside the menu, since showPopupMenu offers this entry only when
        // the album is an AlbumItem.
        if (!(album instanceof AlbumItem)) {
            throw new IllegalArgumentException("Only local track can be added to playlist. Found: "
                    + album);
        }
        FragmentActivity activity = ActivityUtils.requireAppCompatActivity(cover);
        // Always reads source 0 rather than the album's own source id, because only AlbumItem
        // albums get this far.
        LocalMusicSource source = (LocalMusicSource) App.getInstance().getMusicSource(0);
        if (source != null) {
            List<Track> tracks = source.fetchAlbumTracks(album.getId(), 0).getResultList();
            // A null or empty track list shows the same no-tracks toast as a missing source,
            // instead of opening a dialog with nothing to add.
            if (tracks != null && !tracks.isEmpty()) {
                AddToPlaylistDialog.newInstanceForTracks(tracks)
                        .show(activity.getSupportFragmentManager(), null);
            } else {
                Toast.makeText(activity, R.string.add_to_playlist_error_no_tracks, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.add_to_playlist_error_no_tracks, Toast.LENGTH_SHORT).show();
        }
    }

    private void openAlbum() {
        AlbumActivity.startForAlbum(context, album);
    }

    private void playAll() {
        AsyncResult.MusicSourceResult<Track> result =
                App.getInstance().getMusicSource(album.getSourceId()).fetchAlbumTracks(album.getId(), 0);
        // The queue is replaced before startCurrentTrack so that the track started comes from the
        // new list; the panel is then expanded only when the host is a BasePlayerActivity.
        PlayerManager.requireInstance().replaceTrackList(result.getResultList());
        PlayerManager.requireInstance().startCurrentTrack();
        AppCompatActivity activity = ActivityUtils.requireAppCompatActivity(cover);
        if (activity instanceof BasePlayerActivity) {
            ((BasePlayerActivity) activity).getSlidingPanel().expandPanel();
        }
        if (album.getSourceId() == 0) {
            RecentActivityManager.getInstance(activity).addRecent(album);
        }
    }

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.popup_album_library, popup.getMenu());
        // The add-to-playlist entry is added at order 100, and only for AlbumItem albums, so it
        // sorts after the entries inflated from the menu resource.
        if (album instanceof AlbumItem) {
            Context context = view.getContext();
            popup.getMenu().add(0,
                    R.id.popup_album_add_to_playlist,
                    100,
                    context.getString(R.string.popup_album_add_to_playlist));
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public void onClick(View view) {
        // The overflow button opens the menu and the row root opens the album. Any other view id
        // throws, so attaching this listener to another view would crash on click.
        switch (view.getId()) {
            case R.id.row_album_library_overflow_button:
                showPopupMenu(view);
                break;

            case R.id.row_album_library:
                openAlbum();
                break;

            default:
                throw new IllegalArgumentException("Unsupported view clicked: " + view);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the four handled ids so the popup counts the click as consumed, and
        // false for any other id.
        switch (item.getItemId()) {
            case R.id.popup_album_open:
                openAlbum();
                return true;

            case R.id.popup_album_play_all:
                playAll();
                return true;

            case R.id.popup_album_add_all:
                addAllToQueue();
                return true;

            case R.id.popup_album_add_to_playlist:
                addToPlaylist();
                return true;

            default:
                return false;
        }
    }
}

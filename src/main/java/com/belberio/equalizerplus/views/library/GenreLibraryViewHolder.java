/*
 * Turns one local genre row into actions: tapping opens the genre screen, and the overflow menu
 * plays, queues or adds the genre's songs to a playlist. Every action that needs tracks takes them
 * from the LocalMusicSource at source 0, looked up by the genre's id. Unlike the other library
 * holders, this one keeps its host activity from construction and records no recent entry.
 */
package com.belberio.equalizerplus.views.library;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;

import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.activities.LocalGenreActivity;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplusforandroidpro.R;
import app.model.Track;
import app.library.LocalMusicSource;
import app.library.item.GenreItem;
import app.model.App;

import java.util.ArrayList;
import java.util.List;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * View holder for local genre items.
 */
public class GenreLibraryViewHolder
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Represent the genre to use to retrieve tracks.
     */
    public GenreItem genre;

    /**
     * Resolved once from the row view and reused for navigation, toasts, the playlist dialog and
     * expanding the player panel.
     */
    private final AppCompatActivity activity;

    public TextView nameView;

    public View overflowButton;

    public GenreLibraryViewHolder(View view) {
        activity = ActivityUtils.requireAppCompatActivity(view);
        nameView = view.findViewById(R.id.row_genre_library_name);
        (overflowButton = view.findViewById(R.id.row_genre_library_overflow_button)).setOnClickListener(this);
        view.setOnClickListener(this);
    }

    /**
     * When source 0 is missing, nothing is queued and no message is shown. The copy into a new
     * ArrayList<Track> turns the wildcard list into a List<Track> before it is passed on.
     */
    private void addAllToQueue() {
        LocalMusicSource source = (LocalMusicSource) App.getInstance().getMusicSource(0);
        if (source != null) {
            List<? extends Track> tracks = source.getSongsForGenre(genre.getId());
            PlayerManager.requireInstance().appendTracks(new ArrayList<Track>(tracks));
        }
    }

    private void addToPlaylist() {
        LocalMusicSource source = (LocalMusicSource) App.getInstance().getMusicSource(0);
        // A missing source is treated like a genre with no songs: both end in the no-tracks toast.
        List<? extends Track> tracks = source != null ? source.getSongsForGenre(genre.getId()) : null;
        if (tracks != null && !tracks.isEmpty()) {
            AddToPlaylistDialog fragment = AddToPlaylistDialog.newInstanceForTracks(new ArrayList<Track>(tracks));
            fragment.show(activity.getSupportFragmentManager(), null);
        } else {
            Toast.makeText(activity, R.string.add_to_playlist_error_no_tracks, Toast.LENGTH_SHORT).show();
        }
    }

    private void openGenre() {
        LocalGenreActivity.start(activity, genre);
    }

    private void playAll() {
        LocalMusicSource source = (LocalMusicSource) App.getInstance().getMusicSource(0);
        if (source != null) {
            // Playback is replaced and started only when the source exists, yet the panel below is
            // expanded either way.
            List<? extends Track> tracks = source.getSongsForGenre(genre.getId());
            PlayerManager.requireInstance().replaceTrackList(new ArrayList<Track>(tracks));
            PlayerManager.requireInstance().startCurrentTrack();
        }
        if (activity instanceof BasePlayerActivity) {
            ((BasePlayerActivity) activity).getSlidingPanel().expandPanel();
        }
    }

    /**
     * The menu comes straight from the resource, with no entries added or removed per genre.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.popup_local_genre_library, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public void onClick(View view) {
        // The overflow button opens the popup and the row root opens the genre; any other view id
        // throws.
        switch (view.getId()) {
            case R.id.row_genre_library_overflow_button:
                showPopupMenu(view);
                break;

            case R.id.row_genre_library:
                openGenre();
                break;

            default:
                throw new IllegalArgumentException("Unsupported view clicked: " + view);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The four handled ids return true; unknown ids return false so the popup can treat the
        // click as not handled.
        switch (item.getItemId()) {
            case R.id.popup_local_genre_library_open:
                openGenre();
                return true;

            case R.id.popup_local_genre_library_play_all:
                playAll();
                return true;

            case R.id.popup_local_genre_library_add_all:
                addAllToQueue();
                return true;

            case R.id.popup_local_genre_library_add_to_playlist:
                addToPlaylist();
                return true;

            default:
                return false;
        }
    }
}

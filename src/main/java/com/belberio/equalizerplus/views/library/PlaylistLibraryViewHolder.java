/*
 * Turns one playlist row into actions: tapping opens the playlist screen, and the overflow menu
 * plays it, appends it to the queue or asks to delete it. Tracks are fetched from the music source
 * matching the playlist's source id. Playing or queueing records the playlist as recent for source
 * 0. Deleting is offered only for PlaylistItem playlists and only opens a confirmation dialog,
 * which carries the ids needed to delete.
 */
package com.belberio.equalizerplus.views.library;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;

import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.activities.PlaylistActivity;
import com.belberio.equalizerplus.dialog.confirm.ConfirmationDialogFragment;
import com.belberio.equalizerplus.dialog.confirm.DeletePlaylistDialog;
import com.belberio.equalizerplus.presets.RecentActivityManager;
import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplusforandroidpro.R;
import app.model.CatalogItem;
import app.model.Track;
import app.model.AsyncResult;
import app.library.item.PlaylistItem;
import app.model.App;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * View holder for playlist items.
 */
public class PlaylistLibraryViewHolder
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * May be a local PlaylistItem or another CatalogItem, and only a PlaylistItem can reach
     * deletePlaylist.
     */
    public CatalogItem playlist;

    private final Context context;

    /**
     * Declared here because this holder does not extend BaseLibraryViewHolder; it is also the view
     * used to resolve the host activity.
     */
    public ImageView cover;

    public TextView nameView;

    public TextView trackCountView;

    public View overflowButton;

    public PlaylistLibraryViewHolder(View view) {
        this.context = view.getContext();
        cover = view.findViewById(R.id.row_playlist_library_cover);
        nameView = view.findViewById(R.id.row_playlist_library_name);
        trackCountView = view.findViewById(R.id.row_playlist_library_number_of_tracks);
        (overflowButton = view.findViewById(R.id.row_playlist_library_overflow_button)).setOnClickListener(this);
        view.setOnClickListener(this);
    }

    /**
     * The whole fetched list is appended in one appendTracks call rather than track by track.
     */
    private void addAllToQueue() {
        AsyncResult.MusicSourceResult<Track> result =
                App.getInstance().getMusicSource(playlist.getSourceId())
                        .fetchPlaylistTracks(playlist.getId(), 0);
        PlayerManager.requireInstance().appendTracks(result.getResultList());
        if (playlist.getSourceId() == 0) {
            RecentActivityManager.getInstance(context).addRecent(playlist);
        }
    }

    private void deletePlaylist() {
        if (!(playlist instanceof PlaylistItem)) {
            throw new IllegalArgumentException("Only local playlist can be deleted.");
        }
        AppCompatActivity activity = ActivityUtils.requireAppCompatActivity(cover);
        PlaylistItem playlistItem = (PlaylistItem) playlist;
        // Nothing is deleted here: the confirmation dialog gets request code 20 and extras holding
        // the source id and the id parsed as a long. A non-numeric id throws NumberFormatException
        // before the dialog is shown.
        ConfirmationDialogFragment.newInstanceWithExtras(20,
                R.string.dialog_delete_playlist_title,
                R.string.dialog_delete_playlist_positive_button,
                android.R.string.cancel,
                activity.getString(R.string.dialog_delete_playlist_message,
                        playlistItem.getName()),
                DeletePlaylistDialog.createExtra(playlistItem.getSourceId(), Long.parseLong(playlistItem.getId())))
                .show(activity.getSupportFragmentManager(), null);
    }

    private void openPlaylist() {
        PlaylistActivity.startForPlaylist(context, playlist);
    }

    private void playAll() {
        AsyncResult.MusicSourceResult<Track> result =
                App.getInstance().getMusicSource(playlist.getSourceId())
                        .fetchPlaylistTracks(playlist.getId(), 0);
        // Replaces the queue and then starts it, expands the panel for a BasePlayerActivity host,
        // and records the recent entry last, only for source 0.
        PlayerManager.requireInstance().replaceTrackList(result.getResultList());
        PlayerManager.requireInstance().startCurrentTrack();
        AppCompatActivity activity = ActivityUtils.requireAppCompatActivity(cover);
        if (activity instanceof BasePlayerActivity) {
            ((BasePlayerActivity) activity).getSlidingPanel().expandPanel();
        }
        if (playlist.getSourceId() == 0) {
            RecentActivityManager.getInstance(activity).addRecent(playlist);
        }
    }

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        // The delete entry is shown only for local playlists.
        popup.getMenuInflater().inflate(R.menu.popup_playlist_library, popup.getMenu());
        // The entry is hidden rather than removed, so its id stays in the menu but cannot be
        // chosen for other catalog items.
        popup.getMenu().findItem(R.id.popup_playlist_library_delete)
                .setVisible(playlist instanceof PlaylistItem);
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public void onClick(View view) {
        // The overflow button opens the popup and the row root opens the playlist; any other view
        // id throws.
        switch (view.getId()) {
            case R.id.row_playlist_library_overflow_button:
                showPopupMenu(view);
                break;

            case R.id.row_playlist_library:
                openPlaylist();
                break;

            default:
                throw new IllegalArgumentException("Unsupported view clicked: " + view);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handled ids return true and all others return false.
        switch (item.getItemId()) {
            case R.id.popup_playlist_library_open:
                openPlaylist();
                return true;

            case R.id.popup_playlist_library_play_all:
                playAll();
                return true;

            case R.id.popup_playlist_library_add_all:
                addAllToQueue();
                return true;

            case R.id.popup_playlist_library_delete:
                deletePlaylist();
                return true;

            default:
                return false;
        }
    }
}

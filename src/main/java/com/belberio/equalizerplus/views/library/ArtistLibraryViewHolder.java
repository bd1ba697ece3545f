/*
 * Turns one artist row into actions: tapping the row opens the artist screen, and the overflow
 * menu plays, queues or adds to a playlist all the artist's tracks. The holder keeps the artist in
 * the inherited item field and fetches the tracks from the music source matching the artist's
 * source id. Playing or queueing records the artist as recent when its source id is 0.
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

import com.belberio.equalizerplus.activities.ArtistActivity;
import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.presets.RecentActivityManager;
import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplusforandroidpro.R;
import app.model.Artist;
import app.model.Track;
import app.model.AsyncResult;
import app.library.item.ArtistItem;
import app.model.App;

import java.util.List;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * View holder for artist items.
 */
public class ArtistLibraryViewHolder
        extends BaseLibraryViewHolder<Artist>
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Captured from the row view and used to open the artist screen, record recents and show the
     * no-tracks toast; it is protected, so subclasses can use it too.
     */
    protected final Context context;

    public TextView nameView;

    public View overflowButton;

    /**
     * Registers this holder on both the overflow button and the row root, so onClick must dispatch
     * on the view id.
     */
    public ArtistLibraryViewHolder(View view) {
        this.context = view.getContext();
        cover = view.findViewById(R.id.row_artist_library_cover);
        nameView = view.findViewById(R.id.row_artist_library_name);
        (overflowButton = view.findViewById(R.id.row_artist_library_overflow_button)).setOnClickListener(this);
        view.setOnClickListener(this);
    }

    private void addAllToQueue() {
        // Tracks are appended one at a time in the order the source returns them.
        for (Track track :
                App.getInstance().getMusicSource(item.getSourceId()).fetchArtistTracks(item.getId(), 0).getResultList()) {
            PlayerManager.requireInstance().appendTrack(track);
        }
        if (item.getSourceId() == 0) {
            RecentActivityManager.getInstance(context).addRecent(item);
        }
    }

    private void addToPlaylist() {
        if (!(item instanceof ArtistItem)) {
            throw new IllegalArgumentException("Only local artist can be added to playlist. Found: "
                    + item);
        }
        // Reads the artist's own source id rather than fixed source 0, so the ArtistItem guard
        // above is the only check on where the tracks come from.
        List<Track> tracks = App.getInstance().getMusicSource(item.getSourceId()).fetchArtistTracks(item.getId(), 0).getResultList();
        // A null or empty list shows a toast instead of opening the dialog, and the activity is
        // resolved only when the dialog is actually shown.
        if (tracks != null && !tracks.isEmpty()) {
            FragmentActivity activity = ActivityUtils.requireAppCompatActivity(cover);
            AddToPlaylistDialog.newInstanceForTracks(tracks)
                    .show(activity.getSupportFragmentManager(), null);
        } else {
            Toast.makeText(context, R.string.add_to_playlist_error_no_tracks, Toast.LENGTH_SHORT).show();
        }
    }

    private void openArtist() {
        ArtistActivity.startForArtist(context, item);
    }

    private void playAll() {
        AsyncResult.MusicSourceResult<Track> result =
                App.getInstance().getMusicSource(item.getSourceId()).fetchArtistTracks(item.getId(), 0);
        // The queue is replaced before playback starts, the sliding panel is expanded for a
        // BasePlayerActivity host, and the recent entry is recorded last and only for source 0.
        PlayerManager.requireInstance().replaceTrackList(result.getResultList());
        PlayerManager.requireInstance().startCurrentTrack();
        AppCompatActivity activity = ActivityUtils.requireAppCompatActivity(cover);
        if (activity instanceof BasePlayerActivity) {
            ((BasePlayerActivity) activity).getSlidingPanel().expandPanel();
        }
        if (item.getSourceId() == 0) {
            RecentActivityManager.getInstance(activity).addRecent(item);
        }
    }

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.popup_artist_library, popup.getMenu());
        // The inflated menu already contains add-to-playlist, so the entry is removed for artists
        // that are not an ArtistItem, which keeps addToPlaylist's guard from firing through the
        // menu.
        if (!(item instanceof ArtistItem)) {
            popup.getMenu().removeItem(R.id.popup_artist_library_add_to_playlist);
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public void onClick(View view) {
        // Overflow clicks open the popup and row clicks open the artist; any other id throws.
        switch (view.getId()) {
            case R.id.row_artist_library_overflow_button:
                showPopupMenu(view);
                break;

            case R.id.row_artist_library:
                openArtist();
                break;

            default:
                throw new IllegalArgumentException("Unsupported view clicked: " + view);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The MenuItem parameter shadows the item field inside this method, so the artist is
        // reached only through the private action methods.
        switch (item.getItemId()) {
            case R.id.popup_artist_library_open:
                openArtist();
                return true;

            case R.id.popup_artist_library_play_all:
                playAll();
                return true;

            case R.id.popup_artist_library_add_all:
                addAllToQueue();
                return true;

            case R.id.popup_artist_library_add_to_playlist:
                addToPlaylist();
                return true;

            default:
                return false;
        }
    }
}

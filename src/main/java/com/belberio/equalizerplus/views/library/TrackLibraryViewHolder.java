/*
 * Turns one track row into actions: tapping plays the track at once, and the overflow menu offers
 * play now, play next and add to queue, plus add to playlist and metadata editing for local
 * SongItem tracks. bind fills the row's text from a track, but the actions read the inherited item
 * field, which bind does not set. Every player action records the track as recent when its source
 * id is 0.
 */
package com.belberio.equalizerplus.views.library;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v4.app.FragmentActivity;

import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.presets.RecentActivityManager;
import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplus.util.TimeFormatter;
import com.belberio.equalizerplus.v2.metadata.MetaDataEditionActivity;
import com.belberio.equalizerplusforandroidpro.R;
import app.model.Track;
import app.library.item.SongItem;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * View holder for track items.
 */
public class TrackLibraryViewHolder
        extends BaseLibraryViewHolder<Track>
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Private and written only by bind; the click actions never read them except to get a context.
     */
    private TextView titleView;

    private TextView artistView;

    private TextView durationView;

    /**
     * The overflow button gets this holder as listener but is not stored, because nothing else
     * needs it later.
     */
    public TrackLibraryViewHolder(View view) {
        cover = view.findViewById(R.id.row_track_library_cover);
        titleView = view.findViewById(R.id.row_track_library_title);
        artistView = view.findViewById(R.id.row_track_library_artist);
        durationView = view.findViewById(R.id.row_track_library_duration);
        view.setOnClickListener(this);
        view.findViewById(R.id.row_track_library_overflow_button)
                .setOnClickListener(this);
    }

    private void addToQueue() {
        // appendTrack adds the track to the queue; the context for the recent list comes from the
        // cover view.
        PlayerManager.requireInstance().appendTrack(item);
        Context context = cover.getContext();
        if (item.getSourceId() == 0) {
            RecentActivityManager.getInstance(context).addRecent(item);
        }
    }

    private void playNext() {
        // Differs from addToQueue only in calling enqueueTrack instead of appendTrack.
        PlayerManager.requireInstance().enqueueTrack(item);
        Context context = cover.getContext();
        if (item.getSourceId() == 0) {
            RecentActivityManager.getInstance(context).addRecent(item);
        }
    }

    private void addToPlaylist() {
        if (!(item instanceof SongItem)) {
            throw new IllegalArgumentException("Only local track can be added to playlist. Found: "
                    + item);
        }
        FragmentActivity activity = ActivityUtils.requireAppCompatActivity(cover);
        // Passes the single track to newInstance, while the other holders pass a list to
        // newInstanceForTracks.
        AddToPlaylistDialog.newInstance(item)
                .show(activity.getSupportFragmentManager(), null);
    }

    private void editMetaData() {
        if (!(item instanceof SongItem)) {
            throw new IllegalArgumentException("Only local track can be edited (Meta data). Found: "
                    + item);
        }

        // The guard matches showPopupMenu, which adds this entry only for a SongItem; the editor
        // is started with the title view's context.
        MetaDataEditionActivity.startForLocalTrack(titleView.getContext(),
                (SongItem) item);
    }

    private void playNow() {
        // Inserts and plays the track, then expands the panel for a BasePlayerActivity host, then
        // records the recent entry for source 0.
        PlayerManager.requireInstance().insertAndPlayTrack(item);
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
        popup.getMenuInflater().inflate(R.menu.popup_music_library, popup.getMenu());
        if (item instanceof SongItem) {
            // Add item with low priority to be displayed under others items
            Context context = view.getContext();
            // Add-to-playlist and edit-metadata get orders 100 and 200, so add-to-playlist is
            // listed first and both follow the inflated entries.
            popup.getMenu().add(0,
                    R.id.popup_music_add_to_playlist,
                    100,
                    context.getString(R.string.popup_music_add_to_playlist));
            popup.getMenu().add(0,
                    R.id.popup_music_edit_meta_data,
                    200,
                    R.string.popup_music_edit_meta_data);
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    /**
     * Fills only the three text views; item and cover are left alone, so the caller must set item
     * for the click actions. The duration is cast to int before formatting.
     */
    public void bind(Track track) {
        artistView.setText(track.getArtistName());
        titleView.setText(track.getTitle());
        durationView.setText(TimeFormatter.formatDuration((int) track.getDuration()));
    }

    @Override
    public void onClick(View view) {
        // A row tap plays the track straight away, where the other library holders open a detail
        // screen.
        switch (view.getId()) {
            case R.id.row_track_library_overflow_button:
                showPopupMenu(view);
                break;

            case R.id.row_track_library:
                playNow();
                break;

            default:
                throw new IllegalArgumentException("Unsupported view clicked : " + view);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The MenuItem parameter shadows the item field here; the handled ids return true and
        // others return false.
        switch (item.getItemId()) {
            case R.id.popup_music_play_now:
                playNow();
                return true;

            case R.id.popup_music_play_next:
                playNext();
                return true;

            case R.id.popup_music_add_to_current_queue:
                addToQueue();
                return true;

            case R.id.popup_music_add_to_playlist:
                addToPlaylist();
                return true;

            case R.id.popup_music_edit_meta_data:
                editMetaData();
                return true;

            default:
                return false;
        }
    }
}

/*
 * Lists a run of tracks, each with a 1-based row number, a title and a formatted duration, and
 * lets a tap on a row start playback from that row. getView inflates a row only when none is
 * recycled, and createTrackNumberView attaches a TrackNumberViewHolder as its tag.
 * bindTrackNumberView refills the holder and records the position. The holder handles both row
 * taps and the overflow menu. It sends queue changes to the shared PlayerManager instance and
 * opens the playlist dialog or the metadata editor for SongItem tracks.
 */
package com.belberio.equalizerplus.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;

import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplus.util.TimeFormatter;
import com.belberio.equalizerplus.v2.metadata.MetaDataEditionActivity;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Track;
import app.library.item.SongItem;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * An adapter similar to {@link TrackLibraryAdapter} but displaying
 * track number
 */
public class TrackNumberAdapter extends ArrayAdapter<Track> {

    public TrackNumberAdapter(Context context) {
        super(context, R.layout.row_track_number);
    }

    @SuppressLint("NewApi")
    public void addTracks(List<? extends Track> trackList) {
        // Uses bulk addAll on Honeycomb and later, and one add per track before it; either way the
        // tracks are appended in list order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(trackList);
        } else {
            for (Track track : trackList) {
                add(track);
            }
        }
    }

    public List<Track> getTracks() {
        // Returns a new list holding the adapter's tracks in display order.
        List<Track> trackList = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) {
            trackList.add(getItem(i));
        }
        return trackList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_track_number, parent, false);
            // Must run before bindTrackNumberView, which casts the tag back to
            // TrackNumberViewHolder.
            createTrackNumberView(convertView);
        }
        bindTrackNumberView((TrackNumberViewHolder) convertView.getTag(), position);
        return convertView;
    }

    protected void createTrackNumberView(View convertView) {
        convertView.setTag(new TrackNumberViewHolder(this, convertView));
    }

    protected void bindTrackNumberView(TrackNumberViewHolder numberViewHolder, int position) {
        Track track = getItem(position);

        numberViewHolder.titleView.setText(track.getTitle());
        // Numbers come from the list position, not from track metadata: position 0 shows 1, and
        // position 4 shows 5.
        numberViewHolder.numberView.setText(String.valueOf(position + 1));
        // The duration is cast to int before formatting, so a value beyond the int range would
        // wrap.
        numberViewHolder.durationView.setText(TimeFormatter.formatDuration((int) track.getDuration()));
        // Refreshed on each bind because recycled rows reuse holders; the click handlers read it
        // to find their track.
        numberViewHolder.position = position;
    }

    private static class TrackNumberViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        /**
         * The holder is static and keeps an explicit adapter reference, through which clicks read
         * the item list.
         */
        @NonNull
        private final TrackNumberAdapter adapter;

        public TextView numberView;
        public TextView titleView;
        public TextView durationView;

        public int position;

        public TrackNumberViewHolder(@NonNull TrackNumberAdapter adapter, View view) {
            this.adapter = adapter;

            // Track number
            numberView = view.findViewById(R.id.row_track_number_number);
            // Track title
            titleView = view.findViewById(R.id.row_track_number_title);
            // Track duration
            durationView = view.findViewById(R.id.row_track_number_duration);
            // Listen for a click to play queue
            view.findViewById(R.id.row_track_number).setOnClickListener(this);
            // Listen for a click to play for the menu item
            view.findViewById(R.id.row_track_number_overflow_button).setOnClickListener(this);
        }

        @SuppressWarnings("StatementWithEmptyBody")
        @Override
        public void onClick(View v) {
            // The constructor registers two views: a tap on the row itself plays from here, and
            // the overflow button opens the menu. Any other id throws IllegalArgumentException.
            switch (v.getId()) {
                case R.id.row_track_number:
                    playQueueFrom();
                    break;

                case R.id.row_track_number_overflow_button:
                    showTrackMenu(v);
                    break;

                default:
                    throw new IllegalArgumentException("View clicked not supported. Found : " + v);
            }
        }

        protected void playQueueFrom() {
            // The queue will be all tracks.from current position to the end

            // Get all tracks
            int nbCount = adapter.getCount();
            // Capacity is the number of rows from position to the end. For example, 5 tracks and
            // position 2 copy items 2, 3 and 4, giving a three-track queue that starts with the
            // tapped track; earlier tracks are left out.
            List<Track> trackList = new ArrayList<>(nbCount - position); // At the max will match with all tracks

            // Copy from current
            for (int i = position; i < nbCount; i++) {
                trackList.add(adapter.getItem(i));
            }

            // Replace player queue
            PlayerManager.requireInstance().replaceTrackList(trackList);
            // Starts playback after replacing the list; the play-now menu entry reaches the same
            // path through this method.
            PlayerManager.requireInstance().startCurrentTrack();

            // Show player
            AppCompatActivity activity = ActivityUtils.requireAppCompatActivity(titleView);
            if (activity instanceof BasePlayerActivity) {
                ((BasePlayerActivity) activity).getSlidingPanel().expandPanel();
            }
        }

        private void showTrackMenu(View anchor) {
            Track track = adapter.getItem(position);
            PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
            popupMenu.getMenuInflater().inflate(R.menu.popup_music_library, popupMenu.getMenu());

            // only add popup recentActivities supported for current music source (playlist means local music source)
            if (track instanceof SongItem) {
                // Order values 500 and 600 place add-to-playlist before metadata editing among the
                // menu's items; both entries exist only for SongItem tracks.
                popupMenu.getMenu().add(Menu.NONE, R.id.popup_music_add_to_playlist, 500, R.string.popup_music_add_to_playlist);
                popupMenu.getMenu().add(Menu.NONE, R.id.popup_music_edit_meta_data, 600, R.string.popup_music_edit_meta_data);
            }

            // set listener
            popupMenu.setOnMenuItemClickListener(this);

            // display popupMenu
            popupMenu.show();
        }

        @SuppressWarnings("StatementWithEmptyBody")
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Unhandled ids return false, so the click is reported as not consumed.
            switch (item.getItemId()) {
                // ###############################
                // ##        Track popup        ##
                // ###############################
                case R.id.popup_music_play_now:
                    playQueueFrom();
                    return true;

                case R.id.popup_music_play_next:
                    playTrackNext();
                    return true;

                case R.id.popup_music_add_to_current_queue:
                    addTrackToQueue();
                    return true;

                case R.id.popup_music_add_to_playlist:
                    addTrackToPlaylist();
                    return true;

                case R.id.popup_music_edit_meta_data:
                    editTrackMetaData();
                    return true;

            }
            return false;
        }

        private void addTrackToQueue() {
            Track track = adapter.getItem(position);
            // Keeps the current queue and playback as they are; this backs the
            // add-to-current-queue entry.
            PlayerManager.requireInstance().appendTrack(track);
        }

        private void playTrackNext() {
            Track track = adapter.getItem(position);
            PlayerManager.requireInstance().enqueueTrack(track);
        }

        private void addTrackToPlaylist() {
            Track track = adapter.getItem(position);
            // The menu adds this entry only for SongItem tracks; any other type throws
            // IllegalArgumentException.
            if (track instanceof SongItem) {
                addTrackToPlaylist((SongItem) track);
            } else {
                throw new IllegalArgumentException("Only local track can be added to playlist. Found: " + track);
            }
        }

        private void addTrackToPlaylist(SongItem track) {
            // The dialog is shown through the support fragment manager of the activity found from
            // titleView.
            AppCompatActivity activity = ActivityUtils.requireAppCompatActivity(titleView);

            // 1 - Create a playlist dialog
            AddToPlaylistDialog dialog = AddToPlaylistDialog.newInstance(track);

            // 2 - Display dialog
            dialog.show(activity.getSupportFragmentManager(), null);
        }

        private void editTrackMetaData() {
            Track track = adapter.getItem(position);
            // Only SongItem tracks open the metadata editor; other types throw, matching the
            // SongItem-only menu entry.
            if (track instanceof SongItem) {
                MetaDataEditionActivity.startForLocalTrack(titleView.getContext(), (SongItem) track);
            } else {
                throw new IllegalArgumentException("Only local track can be edited (Meta data). Found: " + track);
            }
        }
    }
}

/*
 * Lists several albums in one flat list, each album header followed by its tracks. items holds
 * Album objects and TrackItem wrappers in display order, numbered from 1 within each album.
 * tracksByAlbum maps each album to the mutable list of tracks known so far. addAlbum appends a
 * whole block. updateAlbumTracks splices tracks that arrive later into the end of the matching
 * block and extends that album's list. getView picks one of two row types, and their holders,
 * stored in the row tags, turn clicks and popup-menu choices into PlayerManager calls, activity
 * launches or playlist dialogs.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;

import com.belberio.equalizerplus.activities.AlbumActivity;
import com.bumptech.glide.Glide;
import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplus.util.TimeFormatter;
import com.belberio.equalizerplus.v2.metadata.MetaDataEditionActivity;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cache.CoverCache;
import app.library.item.AlbumItem;
import app.library.item.SongItem;
import app.model.Album;
import app.model.MediaItem;
import app.model.Track;
import app.model.AsyncResult;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Adapter used to display albums and their tracks from different albums.
 */
public class AlbumDetailAdapter extends BaseAdapter {

    /**
     * Class that contains a {@linkplain Album} and his tracks
     */
    public static class AlbumTracks {

        /**
         * A plain pair. addAlbum copies the track list, so later changes to this list do not reach
         * the adapter.
         */
        protected Album album;
        protected List<Track> tracks;

        public AlbumTracks(Album album, List<Track> tracks) {
            this.album = album;
            this.tracks = tracks;
        }

        /**
         * @return albums.
         */
        public Album getAlbum() {
            return album;
        }

        /**
         * @return tracks.
         */
        public List<Track> getTracks() {
            return tracks;
        }

    }

    /**
     * Class that wraps track and his 'display' index.
     * <p>
     * Used to represents track in their some album.
     */
    private static class TrackItem {
        /**
         * The track's number within its album, stored as text for the number column.
         */
        protected String label;
        protected Track track;

        public String getLabel() {
            return label;
        }

        public Track getTrack() {
            return track;
        }

        /**
         * number is 1-based. For example, the third track of an album gets the label 3.
         */
        private TrackItem(int number, Track track) {
            this.label = String.valueOf(number);
            this.track = track;
        }
    }

    /**
     * Non-static because playing, queueing and adding to a playlist read the outer tracksByAlbum
     * and context. album is replaced on every bind, so clicks always act on the album currently
     * shown in the row.
     */
    private class AlbumRowHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public Album album;
        public ImageView cover;
        public TextView name;

        public AlbumRowHolder(View view) {
            cover = view.findViewById(R.id.row_album_simple_library_cover);
            name = view.findViewById(R.id.row_album_simple_library_name);

            // The row and its overflow button share this listener, and onClick tells them apart by
            // view id.
            view.findViewById(R.id.row_album_simple).setOnClickListener(this);
            view.findViewById(R.id.row_album_simple_overflow_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.row_album_simple:
                    AlbumActivity.startForAlbum(view.getContext(), album);
                    break;

                case R.id.row_album_simple_overflow_button:
                    showAlbumMenu(view);
                    break;

                default:
                    // Only the two views wired in the constructor can reach this method.
                    throw new IllegalArgumentException("View clicked unsupported. Found : " + view);
            }
        }

        private void showAlbumMenu(View view) {
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.popup_album_library, popupMenu.getMenu());

            // The add-to-playlist entry is added with order 100, and only for AlbumItem albums.
            if (album instanceof AlbumItem) {
                popupMenu.getMenu()
                        .add(0, R.id.popup_album_add_to_playlist, 100, view.getContext().getString(R.string.popup_album_add_to_playlist));
            }

            popupMenu.setOnMenuItemClickListener(this);

            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returns true for the four handled ids, and false for anything else so the menu can
            // pass it on.
            switch (item.getItemId()) {
                case R.id.popup_album_open:
                    openAlbum();
                    return true;

                case R.id.popup_album_play_all:
                    playAlbum();
                    return true;

                case R.id.popup_album_add_all:
                    addAlbumToQueue();
                    return true;

                case R.id.popup_album_add_to_playlist:
                    addAlbumToPlaylist();
                    return true;

                default:
                    return false;
            }
        }

        private void openAlbum() {
            AlbumActivity.startForAlbum(cover.getContext(), album);
        }

        private void playAlbum() {

            // This is the same list object that updateAlbumTracks extends, so playback uses every
            // track loaded so far.
            List<Track> albumTracks = tracksByAlbum.get(album);

            PlayerManager.requireInstance().replaceTrackList(albumTracks);
            // The queue is replaced before playback starts, so the first track of the album is the
            // current one.
            PlayerManager.requireInstance().startCurrentTrack();

            AppCompatActivity activity = ActivityUtils.requireAppCompatActivity(cover);
            // The panel is expanded only when the hosting activity is a BasePlayerActivity.
            if (activity instanceof BasePlayerActivity) {
                ((BasePlayerActivity) activity).getSlidingPanel().expandPanel();
            }
        }

        private void addAlbumToQueue() {
            // Appends the album's loaded tracks after the existing queue.
            PlayerManager.requireInstance().appendTracks(tracksByAlbum.get(album));
        }

        private void addAlbumToPlaylist() {
            // Only a local album can be added to a playlist.
            if (album instanceof AlbumItem) {
                List<Track> tracksItem = tracksByAlbum.get(album);
                // Show dialog to add to playlist
                FragmentActivity activity = ActivityUtils.requireAppCompatActivity(cover);

                // A null or empty list shows a toast instead of an empty playlist dialog.
                if (tracksItem != null && !tracksItem.isEmpty()) {
                    AddToPlaylistDialog
                            .newInstanceForTracks(tracksItem)
                            .show(activity.getSupportFragmentManager(), null);
                } else {
                    Toast.makeText(context, R.string.add_to_playlist_error_no_tracks, Toast.LENGTH_SHORT).show();
                }
            } else {
                // The menu offers this action only for AlbumItem, so this branch runs only if that
                // check and this one disagree.
                throw new IllegalArgumentException("Only local track can be added to playlist. Found: " + album);
            }
        }

    }

    /**
     * Static because it needs only its own fields and PlayerManager. track is reassigned on every
     * bind in getTrackRowView.
     */
    private static class TrackRowHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public Track track;
        public TextView number;
        public TextView title;
        public TextView duration;

        public TrackRowHolder(View view) {
            number = view.findViewById(R.id.row_track_number_number);
            title = view.findViewById(R.id.row_track_number_title);
            duration = view.findViewById(R.id.row_track_number_duration);

            view.findViewById(R.id.row_track_number).setOnClickListener(this);
            view.findViewById(R.id.row_track_number_overflow_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.row_track_number:
                    // Tapping the row does the same as choosing "play now" from the menu.
                    playTrackNow(track);
                    break;

                case R.id.row_track_number_overflow_button:
                    showTrackMenu(view);
                    break;

                default:
                    throw new IllegalArgumentException("View clicked not supported. Found : " + view);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.popup_music_play_now:
                    playTrackNow(track);
                    return true;

                case R.id.popup_music_play_next:
                    playTrackNext(track);
                    return true;

                case R.id.popup_music_add_to_current_queue:
                    addTrackToQueue(track);
                    return true;

                case R.id.popup_music_add_to_playlist:
                    addTrackToPlaylist();
                    return true;

                case R.id.popup_music_edit_meta_data:
                    editTrackMetaData();
                    return true;

                default:
                    return false;
            }
        }

        private void showTrackMenu(View view) {
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.popup_music_library, popupMenu.getMenu());

            // add "add to playlist" and "edit meta data" for local tracks only
            if (track instanceof SongItem) {
                // The two local-only entries use orders 500 and 600. Their handlers check SongItem
                // again and throw for any other track.
                popupMenu.getMenu()
                        .add(
                                0,
                                R.id.popup_music_add_to_playlist,
                                500,
                                R.string.popup_music_add_to_playlist
                        );

                popupMenu.getMenu()
                        .add(
                                0,
                                R.id.popup_music_edit_meta_data,
                                600,
                                R.string.popup_music_edit_meta_data
                        );

            }

            popupMenu.setOnMenuItemClickListener(this);

            popupMenu.show();
        }

        protected void playTrackNow(Track track) {
            // Inserts the track into the queue and plays it, then expands the panel when hosted in
            // a BasePlayerActivity.
            PlayerManager.requireInstance().insertAndPlayTrack(track);

            AppCompatActivity activity = ActivityUtils.requireAppCompatActivity(title);
            if (activity instanceof BasePlayerActivity) {
                ((BasePlayerActivity) activity).getSlidingPanel().expandPanel();
            }
        }

        private void playTrackNext(Track track) {
            // Used by the play-next entry, while addTrackToQueue backs the add-to-current-queue
            // entry.
            PlayerManager.requireInstance().enqueueTrack(track);
        }

        private void addTrackToQueue(Track track) {
            PlayerManager.requireInstance().appendTrack(track);
        }

        private void addTrackToPlaylist() {
            if (track instanceof SongItem) {
                // Show dialog to add to playlist
                FragmentActivity activity = ActivityUtils.requireAppCompatActivity(title);
                AddToPlaylistDialog
                        .newInstance(track)
                        .show(activity.getSupportFragmentManager(), null);
            } else {
                throw new IllegalArgumentException("Only local track can be added to playlist. Found: " + track);
            }
        }

        private void editTrackMetaData() {
            if (track instanceof SongItem) {
                // Opens the metadata editor for the local song, using the number view's context.
                MetaDataEditionActivity.startForLocalTrack(number.getContext(), (SongItem) track);
            } else {
                throw new IllegalArgumentException("Only local track can be edited (Meta data). Found: " + track);
            }
        }

    }

    /**
     * Holds only Album and TrackItem objects, in display order.
     */
    protected List<Object> items;
    /**
     * A HashMap, so matching relies on Album's equals and hashCode.
     */
    protected Map<Album, List<Track>> tracksByAlbum;

    protected final Context context;
    protected final AsyncResult provider;

    public AlbumDetailAdapter(Context context, AsyncResult provider) {
        this.provider = provider;
        this.context = context;
        items = new ArrayList<>();
        tracksByAlbum = new HashMap<>();
    }

    /**
     * The list recycles a view only into a row of the same type, so a non-null convertView here
     * always carries an AlbumRowHolder.
     */
    private View getAlbumRowView(Album album, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album_simple, parent, false);
            attachAlbumHolder(convertView);
        }

        AlbumRowHolder rowHolder = (AlbumRowHolder) convertView.getTag();
        rowHolder.name.setText(album.getAlbumName());
        rowHolder.album = album;

        // Only MediaItem albums are looked up in the cover cache. For other albums Glide gets
        // null, with the placeholder set.
        String coverUrl = album instanceof MediaItem ? CoverCache.getCover((MediaItem) album) : null;

        Glide.with(context)
                .load(coverUrl)
                .placeholder(R.drawable.ic_cover_album_small)
                .centerCrop()
                .into(rowHolder.cover);

        return convertView;
    }

    private View getTrackRowView(TrackItem track, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track_number, parent, false);
            attachTrackHolder(convertView);
        }

        TrackRowHolder rowHolder = (TrackRowHolder) convertView.getTag();
        rowHolder.number.setText(track.getLabel());
        rowHolder.title.setText(track.getTrack().getTrackTitle());
        // The duration is narrowed to int before formatting.
        rowHolder.duration.setText(TimeFormatter.formatDuration((int) track.getTrack().getDuration()));
        rowHolder.track = track.getTrack();

        return convertView;
    }

    /**
     * Add tracks to adapter.
     *
     * @param albums tracks to add.
     */
    public void addAlbum(AlbumTracks albums) {
        Album album = albums.getAlbum();
        // A copy is stored, so updateAlbumTracks can grow it without touching the caller's list.
        List<Track> tracks = new ArrayList<>(albums.getTracks());

        // Adding the same album twice replaces its map entry but leaves a second header block in
        // items.
        tracksByAlbum.put(album, tracks);

        items.add(album);

        // For an album with 3 tracks, items grows by the album followed by TrackItems labelled 1,
        // 2 and 3. This method does not notify the list view.
        for (int tracksIndex = 0; tracksIndex < tracks.size(); tracksIndex++) {
            items.add(new TrackItem(tracksIndex + 1, tracks.get(tracksIndex)));
        }
    }

    /**
     * Update an album tracks.
     *
     * @param result the delivered result.
     */
    public void updateAlbumTracks(AsyncResult.MusicSourceResult<Track> result) {
        // Error results are ignored.
        if (result.getResultCode() != AsyncResult.RESULT_ERROR) {
            Set<Album> albums = tracksByAlbum.keySet();
            for (Album album : albums) {
                if (result.getRequestId().equals(album.getId())) {
                    // New data. Match. Let's update
                    List<Track> newTracksAlbum = new ArrayList<>(result.getResultList());
                    List<Track> oldTracksAlbum = tracksByAlbum.get(album);

                    // The result list is taken to repeat the known tracks in order, so only the
                    // entries past the old count are new.
                    List<Track> newTracks = newTracksAlbum.subList(oldTracksAlbum.size(), newTracksAlbum.size());

                    int indexOfAlbum = items.indexOf(album);
                    // Example: an album at index 4 with 3 known tracks at 5 to 7, and a result of
                    // 5 tracks. The 2 new tracks go to indices 8 and 9 with labels 4 and 5.
                    int indexForInsert = indexOfAlbum + oldTracksAlbum.size();
                    for (int i = 0; i < newTracks.size(); i++) {
                        items.add(
                                indexForInsert + i + 1,
                                new TrackItem(oldTracksAlbum.size() + i + 1, newTracks.get(i))
                        );
                    }

                    // Extends the list held in tracksByAlbum, so the play and queue actions see
                    // the new tracks. The view is not notified here.
                    oldTracksAlbum.addAll(newTracks);

                    // We don't wait more because tracks has been updated
                    return;
                }
            }
        }
    }

    /**
     * Clear all items from adapter.
     */
    public void clearItems() {
        // Both collections are cleared together, so no track list outlives its header.
        items.clear();
        tracksByAlbum.clear();
    }

    @Override
    public int getViewTypeCount() {
        // First type is albums
        // Second type is albums tracks
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks an album header and 1 a track row, matching the two types declared in
        // getViewTypeCount.
        if (items.get(position) instanceof Album) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever updateAlbumTracks inserts rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data = items.get(position);

        if (data instanceof Album) {
            return getAlbumRowView((Album) data, convertView, parent);
        } else if (data instanceof TrackItem) {
            return getTrackRowView((TrackItem) data, convertView, parent);
        }

        // items only ever receives Album and TrackItem objects from addAlbum and
        // updateAlbumTracks.
        throw new IllegalArgumentException("Not supported data. Found : " + data);
    }

    /**
     * Get all registered tracks.
     *
     * @return tracks.
     */
    public List<Track> getTracks() {
        // Collects the tracks in display order, album block by album block, skipping the headers.
        List<Track> tracks = new ArrayList<>();
        for (Object object : items) {
            if (object instanceof TrackItem) {
                tracks.add(((TrackItem) object).getTrack());
            }
        }
        return tracks;
    }

    private void attachAlbumHolder(View row) {
        // A holder is made once per inflated row and then reused through the tag.
        row.setTag(new AlbumRowHolder(row));
    }

    private void attachTrackHolder(View row) {
        row.setTag(new TrackRowHolder(row));
    }

}

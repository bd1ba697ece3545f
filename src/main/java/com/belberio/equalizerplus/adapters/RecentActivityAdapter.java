/*
 * Shows a mixed list of recently used tracks, albums, artists and playlists, each row with a
 * cover, a title and a coloured type badge. Each row's overflow menu leads to player and library
 * actions. getView inflates a row only once and attaches a RecentActivityViewHolder as its tag,
 * then rebinds the row on every call and records its position. The holder picks a popup menu by
 * item type and routes menu clicks back to the adapter's play, append and playlist methods. These
 * drive the shared PlayerManager instance and, for immediate playback, expand the player panel
 * when the host is a BasePlayerActivity.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;

import com.belberio.equalizerplus.activities.AlbumActivity;
import com.belberio.equalizerplus.activities.ArtistActivity;
import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.activities.PlaylistActivity;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.v2.metadata.MetaDataEditionActivity;
import com.belberio.equalizerplus.views.library.BaseLibraryViewHolder;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Album;
import app.model.Artist;
import app.model.CatalogItem;
import app.model.MediaItem;
import app.model.Track;
import app.model.AsyncResult;
import app.model.AsyncResult.MusicSourceResult;
import app.library.LocalMusicSource;
import app.library.item.AlbumItem;
import app.library.item.SongItem;
import app.model.App;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

public class RecentActivityAdapter extends CoverLibraryAdapter<MediaItem> {

    public RecentActivityAdapter(Context context) {
        super(context, R.layout.row_recent_activity, R.drawable.ic_cover_track_medium);
    }

    /**
     * Returns the row's own item, so a row's cover item is the same one its title and badge
     * describe.
     */
    @Override
    protected MediaItem getCoverItem(int itemPosition) {
        return getItem(itemPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle. Otherwise the existing view keeps
        // its holder tag and is only rebound, so createRecentView runs once per row view.
        if (convertView == null) {
            convertView = createRecentView(parent);
        }
        bindRecentView((RecentActivityViewHolder) convertView.getTag(), position);
        return convertView;
    }

    // ##################################
    //    Private methods
    // ##################################

    private View createRecentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.row_recent_activity, parent, false);
        // Storing the holder as the tag is what lets getView cast getTag back to
        // RecentActivityViewHolder on recycled views.
        view.setTag(new RecentActivityViewHolder(this, view));
        return view;
    }

    private void bindRecentView(RecentActivityViewHolder viewHolder, int position) {
        // Cover
        bindCover(viewHolder, position);
        MediaItem mediaItem = getItem(position);

        // Title

        @StringRes
        int badgeTextResId = 0;

        @ColorRes
        int badgeColorRes = 0;

        String itemInfos = null;

        // Each branch takes the display name from the type-specific getter and pairs a badge
        // colour with a badge label for that type; for example, an Album row shows its album name
        // with the album badge.
        if (mediaItem instanceof Track) {
            Track track = (Track) mediaItem;
            itemInfos = track.getTitle();
            badgeColorRes = R.color.row_recent_activity_badge_track;
            badgeTextResId = R.string.row_recent_activity_badge_track;
        } else if (mediaItem instanceof Album) {
            itemInfos = ((Album) mediaItem).getAlbumName();
            badgeColorRes = R.color.row_recent_activity_badge_album;
            badgeTextResId = R.string.row_recent_activity_badge_album;
        } else if (mediaItem instanceof Artist) {
            itemInfos = ((Artist) mediaItem).getArtistName();
            badgeColorRes = R.color.row_recent_activity_badge_artist;
            badgeTextResId = R.string.row_recent_activity_badge_artist;
        } else if (mediaItem instanceof CatalogItem) {
            itemInfos = ((CatalogItem) mediaItem).getPlaylistName();
            badgeColorRes = R.color.row_recent_activity_badge_playlist;
            badgeTextResId = R.string.row_recent_activity_badge_playlist;
        }

        viewHolder.titleView.setText(itemInfos);
        // The position must be refreshed on every bind because recycled views carry a holder from
        // an earlier row, and the menu handlers read this field at click time to fetch their item.
        viewHolder.position = position;
        viewHolder.badgeView.setBackgroundResource(badgeColorRes);
        viewHolder.badgeView.setText(badgeTextResId);
    }


    // ##################################
    //          Queue action
    // ##################################

    public void playTrackFrom(Track track, int viewPosition) {

        // The chosen track goes first, then every later Track in display order, skipping non-track
        // rows. For items [TrackA, AlbumB, TrackC, ArtistD, TrackE] and viewPosition 0, the queue
        // becomes A, C, E. Rows before viewPosition are never included.
        List<Track> tracks = new ArrayList<>();
        tracks.add(track);

        // Add the track to play now
        // Add all next tracks in the list
        for (int i = viewPosition + 1; i < getCount(); i++) {
            MediaItem mediaItem = getItem(i);
            if (mediaItem instanceof Track) {
                tracks.add((Track) mediaItem);
            }
        }

        // Replace player queue
        PlayerManager.requireInstance().replaceTrackList(tracks);
        // Called after replaceTrackList so that playback begins from the newly set list.
        PlayerManager.requireInstance().startCurrentTrack();

        // Show player
        if (getContext() instanceof BasePlayerActivity) {
            ((BasePlayerActivity) getContext()).getSlidingPanel().expandPanel();
        }
    }

    /**
     * playAlbum, playArtist and playPlaylist each look up the item's music source by its source id
     * and fetch the matching track list. They then hand it to playQueue, which replaces the queue
     * and starts playing.
     */
    public void playAlbum(Album album) {
        AsyncResult source = App.getInstance().getMusicSource(album.getSourceId());
        MusicSourceResult<Track> trackResult = source.fetchAlbumTracks(album.getId(), 0);
        playQueue(trackResult);
    }

    public void playArtist(Artist artist) {
        AsyncResult source = App.getInstance().getMusicSource(artist.getSourceId());
        MusicSourceResult<Track> trackResult = source.fetchArtistTracks(artist.getId(), 0);
        playQueue(trackResult);
    }

    public void playPlaylist(CatalogItem playlist) {
        AsyncResult source = App.getInstance().getMusicSource(playlist.getSourceId());
        MusicSourceResult<Track> trackResult = source.fetchPlaylistTracks(playlist.getId(), 0);
        playQueue(trackResult);
    }

    private void playQueue(MusicSourceResult<Track> trackResult) {

        // A null fetch result leaves the current queue and playback untouched and does not open
        // the player panel.
        if (trackResult == null) {
            return;
        }

        Context context = getContext();

        // Replace player queue
        PlayerManager.requireInstance().replaceTrackList(trackResult.getResultList());
        PlayerManager.requireInstance().startCurrentTrack();

        // Show player
        if (context instanceof BasePlayerActivity) {
            ((BasePlayerActivity) context).getSlidingPanel().expandPanel();
        }
    }

    // ##################################
    //       Album popup recentActivities
    // ##################################

    private void playAlbumNow(Album album) {
        // Unlike playAlbum, this appends the album's tracks to the existing queue without
        // replacing it or starting playback; it backs the album menu's add-all entry.
        AsyncResult source = App.getInstance().getMusicSource(album.getSourceId());

        MusicSourceResult<Track> trackResult = source.fetchAlbumTracks(album.getId(), 0);
        if (trackResult != null) {
            PlayerManager.requireInstance().appendTracks(trackResult.getResultList());
        }
    }

    /**
     * Requires the adapter's context to be an AppCompatActivity, since the dialog is shown through
     * its support fragment manager; any other context makes the cast throw.
     */
    private void addAlbumToPlaylist(AlbumItem album) {
        AppCompatActivity activity = (AppCompatActivity) getContext();

        // Tracks are fetched from the source registered under id 0, cast to LocalMusicSource, not
        // from the album's own source id. A null source returns without any message.
        LocalMusicSource source = ((LocalMusicSource) App.getInstance().getMusicSource(0));
        if (source == null) {
            return;
        }

        // 1 - Get tracks
        List<Track> trackList = source.fetchAlbumTracks(album.getId(), 0).getResultList();

        // A null or empty track list shows a short toast instead of opening the playlist dialog.
        if (trackList == null || trackList.isEmpty()) {
            Toast.makeText(activity, R.string.add_to_playlist_error_no_tracks, Toast.LENGTH_SHORT).show();
        } else {
            // 2 - Create a playlist dialog
            AddToPlaylistDialog dialog = AddToPlaylistDialog.newInstanceForTracks(trackList);

            // 3 - Display dialog
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    // ##################################
    //        Track popup recentActivities
    // ##################################

    private void addTrackToPlaylist(SongItem track) {
        // Has the same AppCompatActivity requirement as addAlbumToPlaylist; here the dialog is
        // built for this single local track.
        AppCompatActivity activity = (AppCompatActivity) getContext();

        // 1 - Create a playlist dialog
        AddToPlaylistDialog dialog = AddToPlaylistDialog.newInstance(track);

        // 2 - Display dialog
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    private void addTrackToQueue(Track track) {
        // Backs the add-to-current-queue entry; the current queue is kept and playback is not
        // restarted here.
        PlayerManager.requireInstance().appendTrack(track);
    }

    private void playTrackNext(Track track) {
        // Backs the play-next menu entry by passing the track to enqueueTrack.
        PlayerManager.requireInstance().enqueueTrack(track);
    }

    // ##################################
    //        Artist popup recentActivities
    // ##################################

    private void playArtistNow(Artist artist) {
        // Appends all of the artist's tracks to the current queue. This is the add-all counterpart
        // of playArtist, which replaces the queue instead.
        AsyncResult source = App.getInstance().getMusicSource(artist.getSourceId());
        MusicSourceResult<Track> trackResult = source.fetchArtistTracks(artist.getId(), 0);
        if (trackResult != null) {
            PlayerManager.requireInstance().appendTracks(trackResult.getResultList());
        }
    }

    // ##################################
    //        Playlist popup recentActivities
    // ##################################

    private void playPlaylistNow(CatalogItem playlist) {
        // Appends the playlist's tracks as the add-all counterpart of playPlaylist; a null result
        // changes nothing.
        AsyncResult source = App.getInstance().getMusicSource(playlist.getSourceId());
        MusicSourceResult<Track> trackResult = source.fetchPlaylistTracks(playlist.getId(), 0);
        if (trackResult != null) {
            PlayerManager.requireInstance().appendTracks(trackResult.getResultList());
        }
    }

    // ##################################
    //        Track recentActivityViewHolder
    // ##################################

    private static class RecentActivityViewHolder extends BaseLibraryViewHolder<MediaItem> implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        /**
         * The holder is static and keeps an explicit adapter reference, so menu actions can reach
         * the adapter's item list and its private play methods.
         */
        @NonNull
        private final RecentActivityAdapter adapter;

        public TextView titleView;
        public TextView badgeView;
        /**
         * Row index of the item currently bound, set by bindRecentView; every menu action resolves
         * its item through it.
         */
        public int position;

        public RecentActivityViewHolder(@NonNull RecentActivityAdapter adapter, View view) {
            super();

            this.adapter = adapter;

            // Title
            titleView = (TextView) view.findViewById(R.id.row_recent_activity_title);

            // Cover
            cover = (ImageView) view.findViewById(R.id.row_recent_activity_track_cover);

            // Badge
            badgeView = (TextView) view.findViewById(R.id.row_recent_activity_badge);

            // Options
            View overflow = view.findViewById(R.id.row_recent_activity_overflow);
            // Only the overflow view gets a click listener here; this holder sets no handler on
            // the rest of the row.
            overflow.setOnClickListener(this);
        }


        @SuppressWarnings("StatementWithEmptyBody")
        @Override
        public void onClick(View v) {
            // Only the overflow id is handled; any other view id falls through the switch with no
            // effect.
            switch (v.getId()) {
                case R.id.row_recent_activity_overflow:
                    showPopupMenu(v);
                    break;
            }
        }

        private void showPopupMenu(View anchor) {
            // The menu is chosen by the item's runtime type; an item of none of the four types
            // opens no menu.
            MediaItem mediaItem = adapter.getItem(position);
            if (mediaItem instanceof Track) {
                showTrackMenu(anchor, (Track) mediaItem);
            } else if (mediaItem instanceof Album) {
                showAlbumMenu(anchor, (Album) mediaItem);
            } else if (mediaItem instanceof Artist) {
                showArtistMenu(anchor);
            } else if (mediaItem instanceof CatalogItem) {
                showPlaylistMenu(anchor);
            }
        }

        private void showTrackMenu(View anchor, Track track) {
            PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
            // Items from the inflated resource apply to all tracks. Add-to-playlist and metadata
            // editing are added only for SongItem tracks, with order values 100 and 200 fixing
            // where they sort in the menu.
            popupMenu.getMenuInflater().inflate(R.menu.popup_music_library, popupMenu.getMenu());

            // only add popup recentActivities supported for current music source (playlist means local music source)
            if (track instanceof SongItem) {
                Context context = anchor.getContext();
                popupMenu.getMenu().add(Menu.NONE, R.id.popup_music_add_to_playlist, 100, context.getString(R.string.popup_music_add_to_playlist));
                popupMenu.getMenu().add(Menu.NONE, R.id.popup_music_edit_meta_data, 200, context.getString(R.string.popup_music_edit_meta_data));
            }

            // set listener
            popupMenu.setOnMenuItemClickListener(this);

            // display popupMenu
            popupMenu.show();
        }

        private void showAlbumMenu(View anchor, Album album) {
            PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
            // Add-to-playlist is added only for AlbumItem albums, matching the AlbumItem check in
            // onMenuItemClick.
            popupMenu.getMenuInflater().inflate(R.menu.popup_album_library, popupMenu.getMenu());

            // only add popup recentActivities supported for current music source (playlist means local music source)
            if (album instanceof AlbumItem) {
                Context context = anchor.getContext();
                popupMenu.getMenu().add(Menu.NONE, R.id.popup_album_add_to_playlist, 100, context.getString(R.string.popup_album_add_to_playlist));
            }

            // set listener
            popupMenu.setOnMenuItemClickListener(this);

            // display popup
            popupMenu.show();
        }

        private void showArtistMenu(View anchor) {
            PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
            // The artist menu uses the inflated items unchanged, with no source-dependent
            // additions.
            popupMenu.getMenuInflater().inflate(R.menu.popup_artist_library, popupMenu.getMenu());

            // set listener
            popupMenu.setOnMenuItemClickListener(this);

            // display popup
            popupMenu.show();
        }

        private void showPlaylistMenu(View anchor) {
            PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
            // The delete entry is removed from the inflated playlist menu before showing, so no
            // delete action is offered from this list.
            popupMenu.getMenuInflater().inflate(R.menu.popup_playlist_library, popupMenu.getMenu());

            // only add popup recentActivities supported for current music source
            popupMenu.getMenu().removeItem(R.id.popup_playlist_library_delete);

            // set listener
            popupMenu.setOnMenuItemClickListener(this);

            // display popup
            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Every handler re-reads the item at position and checks its type before acting. A
            // type mismatch still returns true, consuming the click without doing anything, while
            // unknown ids return false.
            switch (item.getItemId()) {
                // ###############################
                // ##        Track popup        ##
                // ###############################
                case R.id.popup_music_play_now:
                    MediaItem mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof Track) {
                        // Passing position makes the queue start with this track and continue with
                        // the later tracks of the list.
                        adapter.playTrackFrom(((Track) mediaItem), position);
                    }
                    return true;

                case R.id.popup_music_play_next:
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof Track) {
                        adapter.playTrackNext((Track) mediaItem);
                    }
                    return true;

                case R.id.popup_music_add_to_current_queue:
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof Track) {
                        adapter.addTrackToQueue((Track) mediaItem);
                    }
                    return true;

                case R.id.popup_music_add_to_playlist:
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof SongItem) {
                        adapter.addTrackToPlaylist((SongItem) mediaItem);
                    }
                    return true;

                case R.id.popup_music_edit_meta_data:
                    editMetaData();
                    return true;

                // ###############################
                // ##        Album popup        ##
                // ###############################
                case R.id.popup_album_play_all:
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof Album) {
                        adapter.playAlbum((Album) mediaItem);
                    }
                    return true;

                case R.id.popup_album_add_all:
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof Album) {
                        adapter.playAlbumNow((Album) mediaItem);
                    }
                    return true;

                case R.id.popup_album_add_to_playlist:
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof AlbumItem) {
                        adapter.addAlbumToPlaylist((AlbumItem) mediaItem);
                    }
                    return true;

                case R.id.popup_album_open:
                    // The row's cover view supplies the context used to start the detail activity.
                    Context context = cover.getContext();
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof Album) {
                        AlbumActivity.startForAlbum(context, (Album) mediaItem);
                    }
                    return true;


                // ###############################
                // ##        Artist popup       ##
                // ###############################
                case R.id.popup_artist_library_play_all:
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof Artist) {
                        adapter.playArtist((Artist) mediaItem);
                    }
                    return true;

                case R.id.popup_artist_library_add_all:
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof Artist) {
                        adapter.playArtistNow((Artist) mediaItem);
                    }
                    return true;

                case R.id.popup_artist_library_open:
                    context = cover.getContext();
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof Artist) {
                        ArtistActivity.startForArtist(context, (Artist) mediaItem);
                    }
                    return true;

                // ###############################
                // ##        Playlist popup     ##
                // ###############################
                case R.id.popup_playlist_library_play_all:
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof CatalogItem) {
                        adapter.playPlaylist((CatalogItem) mediaItem);
                    }
                    return true;

                case R.id.popup_playlist_library_add_all:
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof CatalogItem) {
                        adapter.playPlaylistNow((CatalogItem) mediaItem);
                    }
                    return true;

                case R.id.popup_playlist_library_open:
                    context = cover.getContext();
                    mediaItem = adapter.getItem(position);
                    if (mediaItem instanceof CatalogItem) {
                        PlaylistActivity.startForPlaylist(context, (CatalogItem) mediaItem);
                    }
                    return true;
            }
            return false;
        }

        private void editMetaData() {
            // Any item that is not a SongItem ends in IllegalArgumentException instead of opening
            // the editor; showTrackMenu adds this entry only for SongItem tracks.
            MediaItem mediaItem = adapter.getItem(position);
            if (mediaItem instanceof SongItem) {
                MetaDataEditionActivity.startForLocalTrack(cover.getContext(), (SongItem) mediaItem);
            } else {
                throw new IllegalArgumentException("Only local track can be edited (Meta data). Found: " + mediaItem);
            }
        }
    }
}

/*
 * Lists the tracks of one playlist, each row with a cover, a title and a duration, and turns
 * clicks on a row into player actions. getView inflates a row and attaches a TrackViewHolder that
 * holds a reference back to the adapter. bindView fills the title, duration and cover and stores
 * the row's position, which every action later uses to fetch its track from the adapter. A click
 * on the row body plays from that track onward, and the overflow button opens a popup that queues
 * the track, plays it next, edits its metadata or removes it from the local playlist named by
 * playlistId.
 */
package com.belberio.equalizerplus.adapters;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;

import app.model.App;
import app.cache.CoverCache;
import app.model.MediaItem;
import app.model.Track;
import app.library.LocalMusicSource;
import app.library.item.SongItem;
import lib.widgets.list.SimpleListAdapter;

import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.bumptech.glide.Glide;
import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplus.util.TimeFormatter;
import com.belberio.equalizerplus.v2.metadata.MetaDataEditionActivity;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.List;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

public class PlaylistTrackAdapter extends SimpleListAdapter<Track> {

	/**
	 * Passed as a string to LocalMusicSource when a track is removed from this playlist.
	 */
	private long playlistId;

	public PlaylistTrackAdapter(long playlistId) {
		this.playlistId = playlistId;
	}

	private void attachViewHolder(View view) {
		TrackViewHolder trackViewHolder = new TrackViewHolder(view, this);
		view.setTag(trackViewHolder);
	}

	@SuppressLint("NewApi")
	public void addTracks(List<? extends Track> tracks) {
		// addAll exists on the adapter only from API 11, so older devices add the tracks one at a
		// time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// use the api 11 method
			addAll(tracks);
		} else {
			// fall back to a for loop
			for (Track track : tracks) {
				add(track);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public long getItemId(int position) {
		// The id comes from the track's hashCode, so it stays the same as the track moves within
		// the list, which is what hasStableIds promises; tracks with the same hashCode share an
		// id.
		return getItem(position).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// create the view
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_local_playlist_track, parent, false);
			attachViewHolder(convertView);
		}

		bindView((TrackViewHolder) convertView.getTag(), position);
		return convertView;
	}

	/**
	 * Builds a new list from the adapter's current contents, so later changes to the adapter do
	 * not show in the returned list.
	 */
	public List<Track> getItems() {
		List<Track> list = new ArrayList<>(getCount());
		for (int i = 0; i < getCount(); ++i) {
			list.add(getItem(i));
		}
		return list;
	}

	/**
	 * Bind the data from the item at position to views in the view holder
	 */
	private void bindView(TrackViewHolder trackViewHolder, int position) {
		Track track = getItem(position);

		trackViewHolder.bindTrack(track);

		// Only a MediaItem has a cached cover to look up; any other track gets null, which
		// loadCover shows as the default icon.
		String coverUri = track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null;
		trackViewHolder.loadCover(coverUri);

		// fill infos in view holder
		trackViewHolder.position = position;
	}

	/**
	 * View holder of a playlist track row, handling its clicks and popup menu.
	 */
	static private class TrackViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

		public int position;
		private ImageView coverView;
		private TextView titleView;
		private TextView durationView;
		private PlaylistTrackAdapter adapter;

		public TrackViewHolder(View convertView, PlaylistTrackAdapter adapter) {
			this.adapter = adapter;
			coverView = convertView.findViewById(R.id.row_local_playlist_track_number);
			titleView = convertView.findViewById(R.id.row_local_playlist_track_title);
			durationView = convertView.findViewById(R.id.row_local_playlist_track_duration);

			// The holder listens to both the row body and the overflow button, and onClick tells
			// them apart by view id.
			convertView.findViewById(R.id.row_local_playlist_track).setOnClickListener(this);
			convertView.findViewById(R.id.row_local_playlist_track_overflow_button)
				.setOnClickListener(this);
		}

		private void addToQueue() {
			Track track = adapter.getItem(position);
			PlayerManager.requireInstance().appendTrack(track);
		}

		private void playNext() {
			Track track = adapter.getItem(position);
			PlayerManager.requireInstance().enqueueTrack(track);
		}

		private void editMetaData() {
			Track track = adapter.getItem(position);
			if (track instanceof SongItem) {
				MetaDataEditionActivity.startForLocalTrack(coverView.getContext(), (SongItem) track);
			} else {
				// Only a SongItem can open the metadata editor; any other track type throws.
				throw new IllegalArgumentException("Only local track can be edited (Meta data). Found: " + track);
			}
		}

		private void removeFromPlaylist() {
			Track track = adapter.getItem(position);

			if (track instanceof SongItem) {
				// The music source at index 0 is cast to LocalMusicSource; the removal call
				// receives the playlist id as a string, the track and its row position.
				LocalMusicSource localMusicSource = (LocalMusicSource) App.getInstance().getMusicSource(0);

				if (localMusicSource.removeTrackFromPlaylist(String.valueOf(adapter.playlistId), track, position)) {
					// The adapter's own list is changed only after the source reports success, and
					// the list is then redrawn.
					adapter.getItemList().remove(track);
					adapter.notifyDataSetChanged();
				}
			} else {
				throw new IllegalArgumentException("Only local track can be removed from a playlist. Found: " + track);
			}
		}

		private void showPopupMenu(View anchorView) {
			// Create the popup
			PopupMenu popup = new PopupMenu(anchorView.getContext(), anchorView);
			popup.getMenuInflater().inflate(R.menu.popup_music_library, popup.getMenu());

			// Add to playlist specific menu entry
			popup.getMenu().add(Menu.NONE, R.id.popup_music_remove_from_playlist, 500, R.string.popup_music_remove_from_playlist);
			popup.getMenu().add(Menu.NONE, R.id.popup_music_edit_meta_data, 600, R.string.popup_music_edit_meta_data);

			// attach listener
			popup.setOnMenuItemClickListener(this);

			// show popup
			popup.show();
		}

		protected void playFromPosition() {
			// create the list to add to the queue
			int count = adapter.getCount();
			// Builds the queue from the clicked track to the end: at position 2 of 5 rows it holds
			// tracks 2, 3 and 4, which is count - position = 3 entries.
			List<Track> trackList = new ArrayList<>(count - position);

			for (int i = position; i < count; i++) {
				trackList.add(adapter.getItem(i));
			}

			// The queue is replaced before playback starts, so the first track played is the one
			// that was clicked.
			PlayerManager.requireInstance().replaceTrackList(trackList);
			PlayerManager.requireInstance().startCurrentTrack();

			// expand the player panel
			AppCompatActivity appCompatActivity = ActivityUtils.requireAppCompatActivity(titleView);
			// The player panel is expanded only when the host activity is a BasePlayerActivity;
			// other hosts just start playback.
			if (appCompatActivity instanceof BasePlayerActivity) {
				((BasePlayerActivity) appCompatActivity).getSlidingPanel().expandPanel();
			}
		}

		public void loadCover(String coverUri) {
			if (coverUri == null) {
				// Clearing cancels any load still pending for this recycled view, so an older
				// cover cannot later replace the default icon.
				Glide.clear(coverView);
				coverView.setImageResource(R.drawable.ic_cover_track_small);
			} else {
				// use the image loader
				Glide.with(coverView.getContext()).load(coverUri).placeholder(R.drawable.ic_cover_track_small).centerCrop().into(coverView);
			}
		}

		public void bindTrack(Track track) {
			// The duration is cast to int before it is formatted.
			durationView.setText(TimeFormatter.formatDuration((int) track.getDuration()));
			titleView.setText(track.getTitle());
		}

		/** {@inheritDoc} */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.row_local_playlist_track_overflow_button:
					showPopupMenu(v);
					break;
				case R.id.row_local_playlist_track:
					playFromPosition();
					break;
				default:
					// Any view other than the row body or the overflow button throws.
					throw new IllegalArgumentException("View clicked not supported. Found : " + v);
			}
		}

		/** {@inheritDoc} */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int id = item.getItemId();

			boolean handled = true;
			switch (id) {
				case R.id.popup_music_add_to_current_queue:
					addToQueue();
					break;
				case R.id.popup_music_play_next:
					playNext();
					break;
				case R.id.popup_music_play_now:
					playFromPosition();
					break;
				case R.id.popup_music_edit_meta_data:
					editMetaData();
					break;
				case R.id.popup_music_remove_from_playlist:
					removeFromPlaylist();
					break;

				default:
					// Returning false for unknown ids leaves the menu item unconsumed.
					handled = false;
			}

			return handled;
		}
	}
}

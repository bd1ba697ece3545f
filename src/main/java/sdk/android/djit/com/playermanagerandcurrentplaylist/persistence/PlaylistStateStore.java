package sdk.android.djit.com.playermanagerandcurrentplaylist.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.model.MediaItem;
import app.model.Track;
import app.model.AsyncResult;
import app.model.App;
import app.library.item.SongItem;
import app.library.item.SourceItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Persists shuffle, fade settings, the current track id and a bounded slice of the playlist in the
 * default SharedPreferences. restorePlayerState reads back the same keys.
 */
public final class PlaylistStateStore {

	private static final Gson gson = new Gson();
	private static Type playlistType = new TypeToken<List<SourceItem>>(){}.getType();

	/**
	 * Collect the audio source data of the songs of the current playlist, to be stored for restoration.
	 *
	 * @param playerManager the player manager from which store the playlist.
	 * @param currentTrackId id of the current playing track.
	 *
	 * @return the source data of the tracks to store.
	 */
	private static List<SourceItem> collectRecentTracks(PlayerManager playerManager, String currentTrackId) {
		List<Track> currentPlaylist = playerManager.getTrackList();

		if (currentPlaylist == null || currentPlaylist.isEmpty()) {
			return Collections.emptyList();
		}

		List<SongItem> songsList = new ArrayList<>();
		// Only SongItem tracks are kept, so this index points into songsList, not the full
		// playlist. -1 means the current track is absent or is not a song.
		int currentTrackIndex = -1;
		int count = currentPlaylist.size();
		for (int i = 0; i < count; i++) {
			Track track = currentPlaylist.get(i);
			if (track instanceof SongItem) {
				SongItem songItem = (SongItem) track;
				songsList.add(songItem);

				if (track.getId().equals(currentTrackId)) {
					currentTrackIndex = songsList.size() - 1;
				}
			}
		}

		final int minWindowLength = 50;
		// Example with 100 songs: current index 30 saves indices 5 to 55 inclusive, index 10 is
		// clamped to 0..50, and index 90 is clamped to 49..99.
		if (currentTrackIndex != -1 && songsList.size() > minWindowLength) {
			// Save a window of tracks centered on the current track.
			int startSaveIndex = currentTrackIndex - (minWindowLength/2);
			int endSaveIndex = currentTrackIndex + (minWindowLength/2);
			int limit = songsList.size();

			if (startSaveIndex < 0) {
				startSaveIndex = 0;
				endSaveIndex = minWindowLength;
			} else if (endSaveIndex >= limit) {
				endSaveIndex = limit - 1;
				startSaveIndex = endSaveIndex - minWindowLength;
			}

			List<SourceItem> saveDataList = new ArrayList<>();

			for(int i = startSaveIndex; (i <= endSaveIndex); i++) {
				SongItem song = songsList.get(i);
				saveDataList.add(new SourceItem(song.getId(), song.getSourceId()));
			}

			return saveDataList;
		} else {
			// Otherwise save the first tracks of the list, ignoring the current index.
			List<SourceItem> saveDataList = new ArrayList<>();

			// With 50 or fewer songs, or no current song found, at most the first 50 songs are
			// saved.
			int length = Math.min(songsList.size(), minWindowLength);

			for(int i = 0; (i < length); i++) {
				SongItem song = songsList.get(i);
				saveDataList.add(new SourceItem(song.getId(), song.getSourceId()));
			}

			return saveDataList;
		}
	}

	/**
	 * Restore player state from {@link SharedPreferences}.
	 * @param context Application context.
	 * @param playerManager the player manager to restore the state in.
	 */
	public static void restorePlayerState(Context context, PlayerManager playerManager) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		boolean shuffleState = preferences.getBoolean("playerShuffleState", false);
		if (shuffleState) {
			playerManager.shufflePlaylist();
		} else {
			playerManager.clearHistory();
		}

		String currentTrackId = preferences.getString("currentTrackId", null);
		String jsonPlaylist = preferences.getString("currentPlaylist", null);

		List<SourceItem> savedPlaylist;
		// A missing key gives an empty list. playlistType makes Gson build SourceItem objects
		// instead of generic maps.
		if (jsonPlaylist != null) {
			savedPlaylist = gson.fromJson(jsonPlaylist, playlistType);
		} else {
			savedPlaylist = new ArrayList<>(0);
		}

		// Every saved track is looked up in music source 0 only. The stored source id is not read
		// here.
		AsyncResult asyncResult = App.getInstance().getMusicSource(0);

		for (SourceItem sourceItem : savedPlaylist) {
			String trackId = null;
			// Null entries, or entries without a track id, are skipped.
			if (sourceItem != null) {
				trackId = sourceItem.getKey();
			}

			if (trackId == null) {
				continue;
			}

			AsyncResult.MusicSourceResult<Track> result = asyncResult.fetchTrack(trackId);
			// Tracks that are no longer found are dropped, so the restored playlist can be shorter
			// and the current track may stay unset.
			if(result.getResultList().isEmpty()) {
				continue;
			}
			Track track = result.getResultList().get(0);
			if(track == null) {
				continue;
			}
			playerManager.addTrack(track, false);
			if (trackId.equals(currentTrackId)) {
				playerManager.selectTrack(track);
			}
		}

		boolean enable = preferences.getBoolean("isFadeActivated", false);
		// Falls back to 10000 when no duration was ever saved.
		long fadeDuration = preferences.getLong("fadeDuration", 10000L);
		playerManager.setFadeEnabled(enable);
		playerManager.setFadeDuration(fadeDuration);
	}

	/**
	 * Save player state in {@link SharedPreferences}.
	 * @param context Application {@link Context context}.
	 * @param playerManager Player to store.
	 * @return whether the operation is a success.
	 */
	public static boolean savePlayerState(Context context, PlayerManager playerManager) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor preferencesEditor = preferences.edit();

		Track currentTrack = playerManager.getCurrentTrack();
		String currentTrackId = null;
		if (currentTrack != null) {
			currentTrackId = currentTrack.getId();
		}

		List<SourceItem> recentTracks = collectRecentTracks(playerManager, currentTrackId);

		// Store shuffle state
		preferencesEditor.putBoolean("playerShuffleState", playerManager.isShuffleEnabled());

		// recentTracks is never null, and an empty playlist is stored as "[]".
		String json = gson.toJson(recentTracks);
		preferencesEditor.putString("currentPlaylist", json);
		preferencesEditor.putLong("fadeDuration", playerManager.getFadeDuration());
		preferencesEditor.putBoolean("isFadeActivated", playerManager.isFadeEnabled());

		// Null is stored when nothing is playing, so on restore no track matches it.
		preferencesEditor.putString("currentTrackId", currentTrackId);

		// commit writes synchronously and returns false if the write failed.
		return preferencesEditor.commit();
	}
}

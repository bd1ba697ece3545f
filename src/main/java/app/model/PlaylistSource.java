/*
 * Declares playlist edits on a music source: creating a playlist from one or several tracks,
 * deleting one by id, and appending tracks. Each returns a boolean.
 */
package app.model;

import java.util.List;

/**
 * A music source whose playlists can be edited.
 */
public interface PlaylistSource {

    boolean createPlaylistWithTrack(String playlistName, Track track);

    boolean createPlaylistWithTracks(String playlistName, List<Track> tracks);

    boolean deletePlaylist(String playlistId);

    boolean appendTrack(String playlistId, Track track);

    boolean appendTracks(String playlistId, List<Track> tracks);
}

package app.model;

import app.model.AsyncResult.MusicSourceResult;

/**
 * Told by a music source when its lists are loaded. Each method does nothing: a listener overrides
 * those it needs.
 */
public class PlaylistRepositoryListener {

    public void onTracksLoaded(MusicSourceResult<Track> result) {
    }

    public void onArtistsLoaded(MusicSourceResult<Artist> result) {
    }

    public void onAlbumsLoaded(MusicSourceResult<Album> result) {
    }

    public void onPlaylistsLoaded(MusicSourceResult<CatalogItem> result) {
    }
}

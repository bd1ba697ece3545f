package app.model;

import app.model.AsyncResult.MusicSourceResult;

/**
 * Told by a music source when its lists are loaded, and by a source that reads a server when each
 * page of a list, a search or a find arrives. Each method does nothing: a listener overrides those
 * it needs.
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

    public void onAlbumSearchLoaded(MusicSourceResult<Album> result) {
    }

    public void onAlbumsByIdLoaded(MusicSourceResult<Album> result) {
    }

    public void onAlbumsFound(MusicSourceResult<Album> result) {
    }

    public void onArtistSearchLoaded(MusicSourceResult<Artist> result) {
    }

    public void onArtistsFound(MusicSourceResult<Artist> result) {
    }

    public void onCatalogItemsFound(MusicSourceResult<CatalogItem> result) {
    }

    public void onCatalogSearchLoaded(MusicSourceResult<CatalogItem> result) {
    }

    public void onCollectionTracksLoaded(MusicSourceResult<Track> result) {
    }

    public void onPlaylistTracksLoaded(MusicSourceResult<Track> result) {
    }

    public void onTrackSearchLoaded(MusicSourceResult<Track> result) {
    }

    public void onTracksByIdLoaded(MusicSourceResult<Track> result) {
    }

    public void onTracksFound(MusicSourceResult<Track> result) {
    }
}

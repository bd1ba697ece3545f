package app.model;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of a music source: reads its catalog page by page and tells its listeners when its lists
 * are loaded.
 */
public abstract class AsyncResult {

    /**
     * Result code of a request that succeeded.
     */
    public static final int RESULT_OK = 0;

    /**
     * Result code of a request that failed.
     */
    public static final int RESULT_ERROR = 42;

    /**
     * Told when the lists are loaded. Safe to walk while listeners are added or removed.
     */
    protected final List<PlaylistRepositoryListener> listeners =
            new CopyOnWriteArrayList<PlaylistRepositoryListener>();

    /**
     * Id of the source; the local library is 0.
     */
    private final int id;

    protected AsyncResult(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void addListener(PlaylistRepositoryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaylistRepositoryListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts reading the catalog.
     */
    public abstract void initialize(Context context);

    /**
     * @return -1 before the first load, 0 while loading, 1 once the lists are loaded.
     */
    public abstract int getLoadState();

    public abstract MusicSourceResult<Album> fetchArtistAlbums(String artistId, int offset);

    public abstract MusicSourceResult<Album> fetchAlbum(String albumId);

    public abstract MusicSourceResult<Album> fetchAllAlbums(int offset);

    public abstract MusicSourceResult<Artist> fetchAllArtists(int offset);

    public abstract MusicSourceResult<CatalogItem> fetchAllPlaylists(int offset);

    public abstract MusicSourceResult<Track> fetchAllTracks(int offset);

    public abstract MusicSourceResult<Artist> fetchArtist(String artistId);

    public abstract MusicSourceResult<CatalogItem> fetchPlaylist(String playlistId);

    public abstract MusicSourceResult<Track> fetchTrack(String trackId);

    public abstract MusicSourceResult<Track> fetchAlbumTracks(String albumId, int offset);

    public abstract MusicSourceResult<Track> fetchArtistTracks(String artistId, int offset);

    public abstract MusicSourceResult<Track> fetchPlaylistTracks(String playlistId, int offset);

    public abstract MusicSourceResult<Album> searchAlbums(String query, int offset);

    public abstract MusicSourceResult<Artist> searchArtists(String query, int offset);

    public abstract MusicSourceResult<CatalogItem> searchPlaylists(String query, int offset);

    public abstract MusicSourceResult<Track> searchTracks(String query, int offset);

    /**
     * One page of a source's answer to a request.
     *
     * @param <T> the kind of item listed
     */
    public static class MusicSourceResult<T> {

        private List<T> items;
        private String id;
        private String query;
        private int offset;
        private int totalCount;
        private int state = RESULT_OK;

        public MusicSourceResult() {
        }

        public List<T> getResultList() {
            return items;
        }

        public void setItems(List<T> items) {
            this.items = items;
        }

        /**
         * @return the id of the item the request was about (album, artist, playlist, query).
         */
        public String getRequestId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * @return the number of items the source holds for the request, over all pages.
         */
        public int getTotal() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        /**
         * @return {@link #RESULT_OK} or {@link #RESULT_ERROR}.
         */
        public int getResultCode() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}

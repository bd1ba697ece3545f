package app.model;

import android.content.Context;

import java.util.ArrayList;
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
     * Starts reading the catalog with this context.
     */
    public void initialize(Context context) {
        setContext(context);
    }

    /**
     * Keeps the context the source reads with.
     */
    public void setContext(Context context) {
    }

    /**
     * @return -1 before the first load, 0 while loading, 1 once the lists are loaded; a source
     * that reads each page on request is always 1.
     */
    public int getLoadState() {
        return 1;
    }

    /**
     * @return the answer to a request this source doesn't serve: no item, {@link #RESULT_ERROR}.
     */
    protected static <T> MusicSourceResult<T> unserved() {
        MusicSourceResult<T> result = new MusicSourceResult<T>();
        result.setState(RESULT_ERROR);
        return result;
    }

    // Requests of a source that reads its whole catalog at once (the local library). A list or a
    // search with an offset is the paged request below of the same list; the others answer
    // unserved() unless the source serves them.

    public MusicSourceResult<Album> fetchArtistAlbums(String artistId, int offset) {
        return loadAlbumsById(artistId, offset);
    }

    public MusicSourceResult<Album> fetchAlbum(String albumId) {
        return unserved();
    }

    public MusicSourceResult<Album> fetchAllAlbums(int offset) {
        return loadAlbums(offset);
    }

    public MusicSourceResult<Artist> fetchAllArtists(int offset) {
        return loadArtists(offset);
    }

    public MusicSourceResult<CatalogItem> fetchAllPlaylists(int offset) {
        return loadCatalogItems(offset);
    }

    public MusicSourceResult<Track> fetchAllTracks(int offset) {
        return loadTracks(offset);
    }

    public MusicSourceResult<Artist> fetchArtist(String artistId) {
        return unserved();
    }

    public MusicSourceResult<CatalogItem> fetchPlaylist(String playlistId) {
        return unserved();
    }

    public MusicSourceResult<Track> fetchTrack(String trackId) {
        return unserved();
    }

    public MusicSourceResult<Track> fetchAlbumTracks(String albumId, int offset) {
        return loadTracksById(albumId, offset);
    }

    public MusicSourceResult<Track> fetchArtistTracks(String artistId, int offset) {
        return loadCollectionTracks(artistId, offset);
    }

    public MusicSourceResult<Track> fetchPlaylistTracks(String playlistId, int offset) {
        return loadPlaylistTracks(playlistId, offset);
    }

    public MusicSourceResult<Album> searchAlbums(String query, int offset) {
        return searchAlbums(query);
    }

    public MusicSourceResult<Artist> searchArtists(String query, int offset) {
        return searchArtists(query);
    }

    public MusicSourceResult<CatalogItem> searchPlaylists(String query, int offset) {
        return searchCatalogItems(query);
    }

    public MusicSourceResult<Track> searchTracks(String query, int offset) {
        return searchTracks(query);
    }

    // Requests of a source that reads its catalog page by page from a server; each page reaches
    // the listeners when it arrives. Each answers unserved() unless the source serves it.

    public MusicSourceResult<Album> loadAlbums(int offset) {
        return unserved();
    }

    public MusicSourceResult<Artist> loadArtists(int offset) {
        return unserved();
    }

    public MusicSourceResult<CatalogItem> loadCatalogItems(int offset) {
        return unserved();
    }

    public MusicSourceResult<Track> loadTracks(int offset) {
        return unserved();
    }

    public MusicSourceResult<Album> loadAlbumsById(String id, int offset) {
        return unserved();
    }

    public MusicSourceResult<Track> loadTracksById(String id, int offset) {
        return unserved();
    }

    public MusicSourceResult<Track> loadPlaylistTracks(String id, int offset) {
        return unserved();
    }

    public MusicSourceResult<Track> loadCollectionTracks(String id, int offset) {
        return unserved();
    }

    public MusicSourceResult<Album> searchAlbums(String query) {
        return unserved();
    }

    public MusicSourceResult<Artist> searchArtists(String query) {
        return unserved();
    }

    public MusicSourceResult<CatalogItem> searchCatalogItems(String query) {
        return unserved();
    }

    public MusicSourceResult<Track> searchTracks(String query) {
        return unserved();
    }

    public MusicSourceResult<Album> findAlbums(String query, int offset) {
        return unserved();
    }

    public MusicSourceResult<Artist> findArtists(String query, int offset) {
        return unserved();
    }

    public MusicSourceResult<CatalogItem> findCatalogItems(String query, int offset) {
        return unserved();
    }

    public MusicSourceResult<Track> findTracks(String query, int offset) {
        return unserved();
    }

    /**
     * One page of a source's answer to a request.
     *
     * @param <T> the kind of item listed
     */
    public static class MusicSourceResult<T> {

        private List<T> items = new ArrayList<T>();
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

/*
 * Describes the music server's HTTP routes for Retrofit 1, which builds the implementation from
 * these annotations (MusicNetworkService creates it from a base URL). getDevice is the only
 * synchronous route: it returns its value on the calling thread and throws RetrofitError on
 * failure. Every other route is asynchronous, returns nothing and delivers a PagedResult, or the
 * failure, to its Callback; an ErrorHandlingCallback turns that failure into the matching
 * ApiError. The browse, by-id and search routes all page with the same offset and limit
 * parameters.
 */
package app.network.rest.api;

import app.music.model.Album;
import app.music.model.Artist;
import app.music.model.Device;
import app.music.model.PagedResult;
import app.music.model.Playlist;
import app.music.model.Track;
import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The routes of another device's music server (app.music.server.MusicServer). Lists come a page at
 * a time from the offset, of at most limit items (the server's page when null). A search and a
 * find ask the same route.
 */
public interface MusicNetworkApi {

    /**
     * Blocks until the server answers; MusicNetworkService calls it once in its constructor and
     * keeps the result.
     */
    @GET("/musicnetwork/v1/user/")
    Device getDevice();

    /**
     * offset is an int and so is always sent, while limit is an Integer because Retrofit leaves
     * out a null query parameter: getAlbums(40, null, cb) requests
     * /musicnetwork/v1/album/albums?offset=40, and getAlbums(40, 20, cb) adds &limit=20.
     */
    @GET("/musicnetwork/v1/album/albums")
    void getAlbums(@Query("offset") int offset, @Query("limit") Integer limit, Callback<PagedResult<Album>> callback);

    @GET("/musicnetwork/v1/artist/artists")
    void getArtists(@Query("offset") int offset, @Query("limit") Integer limit, Callback<PagedResult<Artist>> callback);

    /**
     * Lists playlists: both the route and the result type are those of playlists.
     */
    @GET("/musicnetwork/v1/playlist/playlists")
    void getCatalogItems(@Query("offset") int offset, @Query("limit") Integer limit, Callback<PagedResult<Playlist>> callback);

    @GET("/musicnetwork/v1/track/tracks")
    void getTracks(@Query("offset") int offset, @Query("limit") Integer limit, Callback<PagedResult<Track>> callback);

    /**
     * The albums of an artist.
     */
    @GET("/musicnetwork/v1/artist/{id}/albums")
    void getAlbumsById(@Path("id") long artistId, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Album>> callback);

    /**
     * The tracks of an album.
     */
    @GET("/musicnetwork/v1/album/{id}/tracks")
    void getTracksById(@Path("id") long albumId, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Track>> callback);

    /**
     * The id fills the {id} segment: getPlaylistTracks(7, 0, 20, cb) requests
     * /musicnetwork/v1/playlist/7/tracks?offset=0&limit=20.
     */
    @GET("/musicnetwork/v1/playlist/{id}/tracks")
    void getPlaylistTracks(@Path("id") long playlistId, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Track>> callback);

    /**
     * The tracks of an artist.
     */
    @GET("/musicnetwork/v1/artist/{id}/tracks")
    void getCollectionTracks(@Path("id") long artistId, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Track>> callback);

    /**
     * The text goes out as the query parameter, URL-encoded by Retrofit, so spaces and symbols in
     * a search reach the server as typed.
     */
    @GET("/musicnetwork/v1/search/album")
    void searchAlbums(@Query("query") String query, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Album>> callback);

    @GET("/musicnetwork/v1/search/artist")
    void searchArtists(@Query("query") String query, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Artist>> callback);

    @GET("/musicnetwork/v1/search/playlist")
    void searchCatalogItems(@Query("query") String query, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Playlist>> callback);

    @GET("/musicnetwork/v1/search/track")
    void searchTracks(@Query("query") String query, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Track>> callback);

    @GET("/musicnetwork/v1/search/album")
    void findAlbums(@Query("query") String query, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Album>> callback);

    @GET("/musicnetwork/v1/search/artist")
    void findArtists(@Query("query") String query, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Artist>> callback);

    @GET("/musicnetwork/v1/search/playlist")
    void findCatalogItems(@Query("query") String query, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Playlist>> callback);

    @GET("/musicnetwork/v1/search/track")
    void findTracks(@Query("query") String query, @Query("offset") int offset, @Query("limit") Integer limit,
            Callback<PagedResult<Track>> callback);
}

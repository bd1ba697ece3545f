/*
 * Keeps in-memory caches of the device's songs, artists, albums, playlists and genres from the
 * Android media store, and serves browse, search and playlist-edit calls from them. initialize
 * stores the application context and starts a LibraryLoadThread. That thread, under lock, runs
 * loadSongs, loadGenres, countSongsByArtistAndAlbum, loadArtists, loadAlbums and loadPlaylists in
 * that order, posting each finished list through notifyListeners. Searches query the media store
 * for matching ids, resolve them against the caches and re-sort by how well names match. Playlist
 * edits go through the ContentResolver, after which create, rename and delete adjust the playlist
 * cache.
 */
package app.library;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Playlists;
import android.text.TextUtils;
import android.util.Log;

import app.library.item.AlbumItem;
import app.library.item.ArtistItem;
import app.library.item.GenreItem;
import app.library.item.PlaylistItem;
import app.library.item.SongItem;

import app.media.AlbumArtLookup;
import app.model.Album;
import app.model.Artist;
import app.model.CatalogItem;
import app.model.LibraryItem;
import app.model.Track;
import app.model.AsyncResult;
import app.model.PlaylistRepositoryListener;
import app.model.PlaylistSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * <p>An implementation of {@link PlaylistSource} that handles the retrieval of the local music
 * library.</p>
 */
public class LocalMusicSource extends AsyncResult implements PlaylistSource {
    
    // The Columns/Fields accessed from the Android Audio Provider.
    private static final String[]
            ID_PROJECTION = new String[] {
                    Audio.Media._ID
            },
            SONG_PROJECTION = new String[] {
                    Audio.Media._ID,
                    Audio.Media.TITLE,
                    Audio.Media.DATA,
                    Audio.Media.DURATION,
                    Audio.Media.ARTIST,
                    Audio.Media.ARTIST_ID,
                    Audio.Media.ALBUM,
                    Audio.Media.ALBUM_ID,
                    Audio.Media.TITLE_KEY
            },
            ARTIST_ID_PROJECTION = new String[] {
                    Audio.Media.ARTIST_ID
            },
            ARTIST_PROJECTION = new String[] {
                    Audio.Media.ARTIST_ID,
                    Audio.Media.ARTIST,
                    Audio.Media.ARTIST_KEY
            },
            ALBUM_ID_PROJECTION = new String[] {
                    Audio.Media.ALBUM_ID
            },
            ALBUM_PROJECTION = new String[] {
                    Audio.Media.ALBUM_ID,
                    Audio.Media.ALBUM,
                    Audio.Media.ARTIST,
                    Audio.Media.ALBUM_KEY
            },
            PLAYLIST_ID_PROJECTION = new String[] {
                    Audio.Media._ID
            },
            PLAYLIST_PROJECTION = new String[] {
                    Audio.Media._ID,
                    Playlists.NAME,
                    Audio.Media.DATA,
                    Audio.Media.DATE_ADDED
            },
            MEMBER_PROJECTION = new String[] {
                    "audio_id",
                    "play_order"
            }, GENRE_PROJECTION = new String[] {
                    "_id",
                    "name"
            }, GENRE_MEMBER_PROJECTION = new String[] {
                    "audio_id"
            };

    /**
     * The caches for the song database.
     */
    private SortedItemCache<SongItem> songs           = null;
    /**
     * Like the song cache, this stays null until the load thread first builds it, and most readers
     * below return an empty list while it is null.
     */
    private SortedItemCache<ArtistItem> artists = null;
    private SortedItemCache<AlbumItem> albums  = null;
    
    /**
     * Filled newest first by loadPlaylists, then kept in step by createPlaylistWith*,
     * renamePlaylist and deletePlaylist so edits show without a reload.
     */
    private SortedItemCache<PlaylistItem> playlists = null;
    /**
     * Plain list rather than a cache; getGenres hands out copies of it.
     */
    private List<GenreItem> genres;
    /**
     * Application context set by initialize; it is null before that, and every media store query
     * and playlist edit below reads it.
     */
    Context context = null;
    /**
     * Held by LibraryLoadThread for its whole run, so a reload started while another load is
     * running waits until that one finishes.
     */
    final Object lock = new Object();

    /**
     * -1 until any load starts, 0 while a LibraryLoadThread is filling the caches, 1 once it has
     * finished; each reload sets it back to 0 and then 1.
     */
    protected int loadState = -1;

    /**
     * Bound to the main looper so listener callbacks posted from the load thread run on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private final List<SongItem> preloadedSongs;

    /**
     * @param songs a list of songs to be added to the song cache, in addition to what is
     *            stored in user's local music library.
     */
    public LocalMusicSource(List<SongItem> songs) {
        super(0);
        // Copied so later changes to the caller's list do not reach the cache; loadSongs re-adds
        // these on every load.
        preloadedSongs = new ArrayList<SongItem>(songs);
    }
    
    /* Local Utility Methods */

    /**
     * This method is used to notify listeners which list type that it is returning.
     *
     * @param  listType constant value indicating the list type to use when notifying listeners.
     */
    final void notifyListeners(int listType) {
        // One Runnable is posted per registered listener, and each builds its result only when it
        // runs on the main thread, so it reads the cache as it stands then. Codes 0 to 3 follow
        // the order in which the load thread fills tracks, artists, albums and playlists; any
        // other value matches no case and delivers nothing.
        for (final PlaylistRepositoryListener listener : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch(listType) {
                        case 0: // tracks
                            MusicSourceResult<Track> trackResult =
                                    new MusicSourceResult<Track>();
                            trackResult.setItems(getAllTracks());
                            listener.onTracksLoaded(trackResult);
                            break;

                        case 1: // artists
                            MusicSourceResult<Artist> artistResult =
                                    new MusicSourceResult<Artist>();
                            artistResult.setItems(getAllArtists());
                            listener.onArtistsLoaded(artistResult);
                            break;
                            
                        case 2: // albums
                            MusicSourceResult<Album> albumResult =
                                    new MusicSourceResult<Album>();
                            albumResult.setItems(getAllAlbums());
                            listener.onAlbumsLoaded(albumResult);
                            break;
                            
                        case 3: // playlists
                            MusicSourceResult<CatalogItem> playlistResult =
                                    new MusicSourceResult<CatalogItem>();
                            playlistResult.setItems(getPlaylists());
                            listener.onPlaylistsLoaded(playlistResult);
                            break;
                    }                     
                }
            });
        }
    }
    
    /**
     * Removes items whose id was already seen earlier in the list, keeping the
     * first occurrence of each id.
     *
     * @param list The list to be fixed by removing duplicate entries
     * @return {@link List<T>} a list of unique items based on Id
     */
    private static <T extends LibraryItem> List<T> removeDuplicates(List<T> list) {
        // Walks the list once, keeping first occurrences in order: keys "a", "b", "a", "c" give
        // the items for "a", "b", "c".
        List<T> output = new ArrayList<T>();
        Set<String> seen = new HashSet<String>();

        for (T obj : list) {
            String id = obj.getKey();

            // item is not unique, don't add it
            if (seen.contains(id)) {
                continue;
            }

            // item is unique, add it and add the id
            output.add(obj);
            seen.add(id);
       }
       return output;
    }

    /**
     * Retrieve a cached album by its unique album id.
     *
     * @param albumId Id of album in device catalog
     * @return the album matching albumId
     */
    private AlbumItem getAlbum(long albumId) {
        // Reads only the cache, so the result depends on the last completed load.
        return albums.getById(albumId);
    }

    /**
     * Retrieve a cached artist by its unique artist id.
     *
     * @param artistId The catalog Id for the artist
     * @return the artist matching artistId
     */
    private ArtistItem getArtist(long artistId) {
        return artists.getById(artistId);
    }

    /**
     * Returns all cached tracks of the local music library.
     *
     * @return {@link List<Track>} List of local tracks, empty if songs are not loaded
     */
    private List<Track> getAllTracks() {
        // songs is null until the load thread reaches loadSongs, and callers then get a fresh
        // empty list.
        if (songs != null) {
            return songs.getAll();
        }
        return new ArrayList<Track>();
    }
    
    /**
     * Retrieve a list of tracks from the device's local music library whose column
     * {@code key} equals {@code id}. Only music longer than 10 seconds is returned.
     *
     * @param context context used for the query
     * @param id value the column must match
     * @param key column to match against
     * @return {@link List} of tracks matching the criteria
     */
    private <U> List<U> queryTracksBy(Context context, Long id, String key) {
        if (songs == null) {
            return new ArrayList<>();
        }

        // For key ARTIST_ID and id 42 this builds "artist_id=? AND is_music!=? AND duration>?"
        // with arguments "42", "0", "10000". Durations are in milliseconds, so songs between 5 and
        // 10 seconds are in the cache but never returned here.
        String whereClause = key + "=? AND " + Audio.Media.IS_MUSIC + "!=? AND " +
                Audio.Media.DURATION + ">?";
        String[] whereVal = { String.valueOf(id), "0", "10000" };

        // Query for songs
        return songs.queryItems(context, Audio.Media.EXTERNAL_CONTENT_URI, ID_PROJECTION, whereClause,
                whereVal, Audio.Media.TRACK);
    }
    
    /**
     * Retrieve a cached playlist by its database Id.
     *
     * @param playlistId database id of the playlist
     * @return the playlist stored for the given playlist id
     */
    private CatalogItem getPlaylist(long playlistId) {
        return playlists.getById(playlistId);
    }
    
    private Track getTrack(long id) {
        return songs.getById(id);
    }

    /**
     * Loads all albums from the device's media store into the album cache.
     */
    final void loadAlbums(Context context, Hashtable<Long, Integer> albumSongCount) {
        // The cache is created on first use and cleared on later loads, so a reload replaces its
        // contents instead of appending to them.
        if (albums == null) {
            albums = new SortedItemCache<AlbumItem>();
        } else {
            albums.clear();
        }

        // The query runs on the media table, which has one row per song, so an album appears once
        // for each of its songs. The per-album counts are handed to the cache with the rows, and
        // getAllAlbums later drops repeated keys.
        albums.reloadFromQuery(context, AlbumItem.class,
                Audio.Media.EXTERNAL_CONTENT_URI,
                ALBUM_PROJECTION, null, null,
                Audio.Albums.ALBUM_KEY + " ASC", albumSongCount);
    }

    /**
     * Loads all artists from the device's media store into the artist cache.
     */
    final void loadArtists(Context context, Hashtable<Long, Integer> artistSongCount) {
        // Same create-or-clear step as for albums, so a reload replaces rather than appends.
        if (artists == null) {
            artists = new SortedItemCache<ArtistItem>();
        } else {
            artists.clear();
        }
        // Like the album load, this reads the per-song media table, so artists repeat until
        // getAllArtists removes duplicate keys.
        artists.reloadFromQuery(context, ArtistItem.class,
                Audio.Media.EXTERNAL_CONTENT_URI,
                ARTIST_PROJECTION, null, null,
                Audio.Artists.ARTIST_KEY + " ASC", artistSongCount);
    }
    /**
     * Rebuilds the genre list from the media store's genre table, sorted by name, with one
     * GenreItem per row.
     */
    final void loadGenres(Context context) {
        if (this.genres == null) {
            this.genres = new ArrayList<>();
        } else {
            this.genres.clear();
        }
        try {
            // The cursor can be null, in which case the list stays empty after the clear above.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, GENRE_PROJECTION, null, null, "name");
            if (cursor != null) {

                while(cursor.moveToNext()) {
                    GenreItem item = new GenreItem(cursor);
                    genres.add(item);
                }
                cursor.close();
            }
        } catch (SecurityException ex) {
            Log.e("LocalSource", "initGenres() permission denial, requires android.permission.READ_EXTERNAL_STORAGE", ex);
        }
    }
    /**
     * Loads all songs from the device's media store into the song cache, followed by the
     * preloaded songs.
     */
    final void loadSongs(Context context) {
        // The threshold of 5000 ms keeps music longer than 5 seconds, which is looser than the
        // 10000 ms used by queryTracksBy and searchTrackList.
        String whereClause = Audio.Media.IS_MUSIC + "!=? AND " + Audio.Media.DURATION + ">?",
        		whereVal[] 	= { "0", "5000" };
        
        if (songs == null) {
            songs = new SortedItemCache<SongItem>();
        } else {
            songs.clear();
        }

        // The null count table means no per-item counts for songs. The preloaded songs are added
        // after the query, so they survive every reload and are included when
        // countSongsByArtistAndAlbum runs next.
        songs.reloadFromQuery(context, SongItem.class,
                Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_PROJECTION, whereClause, whereVal,
                Audio.Media.TITLE_KEY + " ASC", null);

        // init the cache with the preloaded songs.
        songs.addAll(preloadedSongs);
    }
    
    /**
     *  Load a list of playlists from the local device
     */
    final void loadPlaylists(Context context) {
        if (playlists == null) {
            playlists = new SortedItemCache<PlaylistItem>();
        } else {
            playlists.clear();
        }

        // Newest playlists come first here; getPlaylists reverses this order before returning it.
        playlists.reloadFromQuery(context, PlaylistItem.class,
                Playlists.EXTERNAL_CONTENT_URI, PLAYLIST_PROJECTION,
                null, null, Playlists.DATE_ADDED + " DESC", null);
    }

    /**
     * Using ContentProvider to insert records into the device's local
     * playlist catalog for a specific playlist.
     *
     * @param resolver object resolving 'uri'
     * @param playlistId to insert track into
     * @param idList a List of Ids of media to add to playlist
     * @param startingIndex the starting index to use for the track Id's
     *                          playOrder field values.
     *
     * @return the number of records generated
     */
    private int bulkInsertMembers(ContentResolver resolver, long playlistId,
                                  List<Long> idList, int startingIndex) {
        // Builds one row per id and sends all of them in a single bulkInsert; an empty idList
        // gives an empty array.
        int idListSize      = idList.size();
        Uri uri             = Playlists.Members.getContentUri("external", playlistId);
        ContentValues[] cv  = new ContentValues[idListSize];
        ContentValues value = null;
        
        // for each track/item, generate a record
        for (int i = 0; i < idListSize; i++) {
            value = new ContentValues(2);
            value.put(Playlists.Members.AUDIO_ID, idList.get(i));
            // Play orders run on from startingIndex: with startingIndex 4 and three ids, they
            // become 4, 5 and 6.
            value.put(Playlists.Members.PLAY_ORDER, startingIndex + i);
            cv[i] = value;
        }

        // Returns the count that the provider reports as inserted, which callers can compare with
        // idList.size().
        return resolver.bulkInsert(uri, cv);
    }
    
    /**
     * Using ContentProvider to insert a single record into the device's local
     * playlist catalog for a specific playlist with the given play order.
     *
     * @param resolver object resolving 'uri'
     * @param playlistId to insert track into
     * @param  audioId a Id  media to add to playlist
     * @param playOrderValue the play order to assign to this track.
     *
     * @return Uri of the newly inserted audioId
     */
    private Uri insertMember (ContentResolver resolver, long playlistId, long audioId, int playOrderValue) {
        Uri uri             = Playlists.Members.getContentUri("external", playlistId);
        ContentValues cv    = new ContentValues(2);
        
        cv.put(Playlists.Members.AUDIO_ID, audioId);
        cv.put(Playlists.Members.PLAY_ORDER, playOrderValue);
        // Returns the new row's URI, or whatever the provider returns when the insert does not
        // happen; appendTrack treats null as failure.
        return resolver.insert(uri, cv);
    }
    
    /**
     * Starts a background thread that loads songs, genres, artists, albums and playlists
     * from the device's media store.
     *
     * @param listener notified on load completion, may be null
     * @param executeOnCompletion value handed to the listener on load completion
     */
    private void startLoad(ToggleListener listener, boolean executeOnCompletion) {
        // Each call starts a new thread. Two calls in a row run their loads one after the other
        // because LibraryLoadThread holds lock throughout.
        new LibraryLoadThread(this, listener, executeOnCompletion).start();
    }

    /**
     * Tallies songs per artist id and per album id into the two tables the caller supplies; it
     * must run after loadSongs, which fills the songs it reads.
     */
    final void countSongsByArtistAndAlbum(Hashtable<Long, Integer> artistSongCount,
                                            Hashtable<Long, Integer> albumSongCount) {
        Long currentArtistId, currentAlbumId;

        // Before the first song load there is nothing to count, and the tables stay empty.
        if (songs == null) {
           return;
        }
        // Each cached entry is cast to SongItem, which is the type the song cache is declared
        // with.
        for (Object obj : songs.getAll()) {
            SongItem item = (SongItem) obj;
            currentAlbumId = item.getAlbumId();
            currentArtistId = item.getArtistId();

            // Songs without an album id are skipped. For album ids 7, 7 and 9 the table ends as
            // {7=2, 9=1}; artist ids are counted the same way below.
            if (currentAlbumId != null) {
                if (albumSongCount.containsKey(currentAlbumId)) {
                    albumSongCount.put(currentAlbumId, albumSongCount.get(currentAlbumId) + 1);
                } else {
                    albumSongCount.put(currentAlbumId, 1);
                }
            }

            if (currentArtistId != null) {
                if (artistSongCount.containsKey(currentArtistId)) {
                    artistSongCount.put(currentArtistId, artistSongCount.get(currentArtistId) + 1);
                } else {
                    artistSongCount.put(currentArtistId, 1);
                }
            }
        }
    }

    /**
     * Client will provide us with a Context (Application or Activity instance), this will be used
     * for all media store queries of this source.
     *
     * @param context The context to use to initialize this source with. Use any valid Android
     *                Context object (Activity, Application, Service, etc.)
     */
    @Override
    public void initialize(Context context) {
        if (context == null) {
            // Rejecting null here avoids a failure later on the load thread, where
            // getApplicationContext could not be called.
            throw new IllegalArgumentException("Context must not be null");
        }
        
        // use the application's context to prevent memory leaks
        this.context = context.getApplicationContext();

        // No completion listener is given, so only the per-list notifications from notifyListeners
        // tell callers when data is ready.
        startLoad(null, false);
    }
    
    /**
     * Callers can poll this value: -1 means no load has started, 0 means loading and 1 means
     * loaded.
     */
    public int getLoadState() {
        return loadState;
    }
    

    public  void reload(final ToggleListener listener) {
        // Passes true as the toggle, so a non-null listener receives onToggled(true) on the main
        // thread after the load finishes.
        startLoad(listener, true);
    }

    public List<Album> searchAlbumList(final String query) {
        // Wrapping the query in % makes LIKE match it anywhere in the album name: "rock" becomes
        // "%rock%".
        String[] whereArgs = { "%" + query + "%"};

        // The media table returns one album id per matching song, and those ids are then looked up
        // in the album cache.
        List<Long> ids = LibraryUtils.queryIds(context, Audio.Media.EXTERNAL_CONTENT_URI,
                        ALBUM_ID_PROJECTION, Audio.Media.ALBUM + " LIKE ?",
                        whereArgs, Audio.Media.TITLE_KEY + " ASC");
        // Before the album cache exists the search returns an empty list, even if the media store
        // had matches.
        if (albums != null) {
            List<Album> albumList = albums.resolveIds(ids);

            // Re-sorts the cached albums by how well each name matches the query, replacing the
            // title order from the media store.
            Collections.sort(albumList, new Comparator<Album>() {
                @Override
                public int compare(Album first, Album second) {
                    return LibraryUtils.compareWordMatch(first.getAlbumName(), second.getAlbumName(), query);
                }
            });

            return albumList;

        } else {
            return new ArrayList<Album>();
        }

    }

    public List<Artist> searchArtistList(final String query) {
        // Same substring pattern as the album search, here applied to the artist column.
        String[] whereArgs = { "%" + query + "%"};

        List<Long> ids = LibraryUtils.queryIds(context, Audio.Media.EXTERNAL_CONTENT_URI,
                ARTIST_ID_PROJECTION, Audio.Media.ARTIST + " LIKE ?",
                whereArgs, Audio.Media.TITLE_KEY + " ASC");

        // Ids only become Artist objects through the cache, so results wait for the artist load.
        if (artists != null) {
            List<Artist> artistList = artists.resolveIds(ids);

            // The final order comes from compareWordMatch on artist names, not from the SQL sort.
            Collections.sort(artistList, new Comparator<Artist>() {
                @Override
                public int compare(Artist first, Artist second) {
                    return LibraryUtils.compareWordMatch(first.getArtistName(), second.getArtistName(), query);
                }
            });
            return artistList;

        } else {
            return new ArrayList<Artist>();
        }
    }

    public List<Track> searchTrackList(final String query) {
        // A title, artist or album name containing the query qualifies, and the bracket keeps the
        // OR group apart from the music and duration tests.
        String whereClause = "( " + Audio.Media.TITLE   + " LIKE ? OR " +
                                  Audio.Media.ARTIST  + " LIKE ? OR " +
                                  Audio.Media.ALBUM   + " LIKE ?" +
                                        " ) AND " +
                                Audio.Media.IS_MUSIC + "!=? AND " +
                                Audio.Media.DURATION + ">?";

        // The five values fill the five placeholders in order: the pattern three times, then "0"
        // for is_music and "10000" ms for duration.
        String[] whereVal = { "%"+query+"%", "%"+query+"%", "%"+query+"%", "0", "10000" };

        List<Long> ids = LibraryUtils.queryIds(context, Audio.Media.EXTERNAL_CONTENT_URI,
                ID_PROJECTION, whereClause, whereVal, Audio.Media.TITLE_KEY + " ASC");

        if (songs != null) {
            List<Track> trackList = songs.resolveIds(ids);
            // The final order comes from compareByQuery on whole tracks rather than on a single
            // name field.
            Collections.sort(trackList, new Comparator<Track>() {
                @Override
                public int compare(Track first, Track second) {
                    return LibraryUtils.compareByQuery(first, second, query);
                }
            });

            return trackList;

        } else {
            return new ArrayList<Track>();
        }
    }

    public List<CatalogItem> searchPlaylistList(final String query) {
        String whereClause = Playlists.NAME + " LIKE ?";
        // Matches the query anywhere in the playlist name.
        String[] whereVal = { "%"+query+"%" };

        // Ids come from the playlist table itself, so each playlist appears once.
        List<Long> ids = LibraryUtils.queryIds(context, Playlists.EXTERNAL_CONTENT_URI,
                PLAYLIST_ID_PROJECTION, whereClause, whereVal, Playlists.NAME + " ASC");

        if (playlists != null) {
            List<CatalogItem> playlistList = playlists.resolveIds(ids);

            // The name order from the SQL is replaced by an order based on how well each playlist
            // name matches the query.
            Collections.sort(playlistList, new Comparator<CatalogItem>() {
                @Override
                public int compare(CatalogItem itemOne, CatalogItem itemTwo) {
                    return LibraryUtils.compareWordMatch(itemOne.getPlaylistName(),
                            itemTwo.getPlaylistName(), query);
                }
            });
            return playlistList;
        } else {
            return new ArrayList<CatalogItem>();
        }
    }

    public void moveTrack(String playlistId, int fromPosition, int toPosition) {
        ContentResolver resolver = context.getContentResolver();
        // The positions go unchanged to the media store's moveItem; Long.parseLong throws
        // NumberFormatException for a non-numeric playlist id.
        Playlists.Members.moveItem(resolver, Long.parseLong(playlistId), fromPosition, toPosition);
    }

    public boolean removeTrackFromPlaylist (String playlistId, Track track, int index) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Playlists.Members.getContentUri("external", Long.parseLong(playlistId));
        // Deletes every member row of the playlist whose audio id matches the track's id, and
        // returns true when at least one row was removed.
        int result = resolver.delete(uri, Playlists.Members.AUDIO_ID + " = " + Long.parseLong(track.getId()), null);

        return (result > 0);
    }

    public Uri createPlaylist(String name) {
        // TextUtils.isEmpty is true for both null and "", so either one throws.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Playlist name must not be empty.");
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Playlists.NAME, name);
        // The date is stored in seconds: 12345 ms since the epoch becomes 12.
        values.put(Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The result is the new playlist's URI, or null when the provider inserts nothing, which
        // the createPlaylistWith* methods check.
        return resolver.insert(Playlists.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean createPlaylistWithTrack(String playlistName, Track track) {
        if (TextUtils.isEmpty(playlistName)) {
            throw new IllegalArgumentException("Playlist name must not be empty.");
        }
        // Parsing happens before the playlist is created, so a non-numeric track id throws before
        // any row is written.
        long audioId = Long.parseLong(track.getId());
        ContentResolver resolver = context.getContentResolver();
        Uri newPlaylistUri = createPlaylist(playlistName);

        if (newPlaylistUri != null) {
            // Re-reads the new row so the cached PlaylistItem gets its database id and fields.
            Cursor cursor = resolver.query(newPlaylistUri,
                    PLAYLIST_PROJECTION, null, null, null);

            if ((cursor != null) && (cursor.moveToFirst())) {

                // add the playlist item to the source item cache.
                PlaylistItem playlist = new PlaylistItem();
                playlist.readFromCursor(cursor, true);
                cursor.close();
                // The playlist cache must already exist, which means a load must have run first.
                playlists.add(playlist);

                // insert the track into the new playlist
                insertMember(resolver, Long.parseLong(playlist.getId()), audioId, 1);

                // true means the playlist row was created and cached; it does not depend on the
                // result of the member insert.
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean createPlaylistWithTracks(String playlistName, List<Track> tracks) {
        if (TextUtils.isEmpty(playlistName)) {
            throw new IllegalArgumentException("Playlist name must not be empty.");
        }

        List<Long> audioIds = new ArrayList<>();

        for (Track track : tracks) {
            // All track ids are parsed before the playlist is created, so any bad id throws before
            // the database changes.
            audioIds.add(Long.parseLong(track.getId()));
        }
        ContentResolver resolver = context.getContentResolver();
        Uri newPlaylistUri = createPlaylist(playlistName);

        if (newPlaylistUri != null) {
            Cursor cursor = resolver.query(newPlaylistUri,
                    PLAYLIST_PROJECTION, null, null, null);

            if ((cursor != null) && (cursor.moveToFirst())) {

                // add the playlist item to the source item cache.
                PlaylistItem playlist = new PlaylistItem();
                playlist.readFromCursor(cursor, true);
                cursor.close();
                playlists.add(playlist);

                // insert the tracks into the playlist
                bulkInsertMembers(resolver, Long.parseLong(playlist.getId()), audioIds, 1);

                return true;
            }
        }

        return false;
    }

    public boolean renamePlaylist(String id, String newName) {
        if (TextUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("New playlist name must not be null.");
        }
        ContentValues values = new ContentValues(1);
        values.put(Playlists.NAME, newName);
        
        // Updates the row whose _id equals the given id, passed as a bound argument.
        int number_of_rows_affected = context.getContentResolver().update(Playlists.getContentUri("external"), values, Playlists._ID + " = ?", new String[] { id });
        
        // If the number of rows affected is greater than 0, it suggests the new name was set successfully
        if (number_of_rows_affected > 0) {
            // Changes the cached item only if it is found, so the list shows the new name without
            // a reload.
            PlaylistItem cached = (playlists != null) ? playlists.getById(Long.parseLong(id)) : null;
            if (cached != null) {
                cached.setName(newName);
            }
            return true;
        } else
            return false;
    }

    @Override
    public boolean deletePlaylist(String id) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri       = Playlists.getContentUri("external");
        // Appending the id turns the URI into one for that single playlist row, so the delete
        // needs no selection.
        uri           = Uri.withAppendedPath(uri, String.valueOf(id));
        
        int number_of_rows_affected = resolver.delete(uri, null, null);
        
        // If the number of rows affected is greater than 0, it suggests the playlist was deleted successfully
        if (number_of_rows_affected > 0) {
            // The playlist is removed from the cache only after the provider reports a deleted
            // row.
            playlists.removeById(Long.parseLong(id));            
            return true; 
        } else
            return false;
        
    }

    @Override
    public boolean appendTrack(String id, Track track) {
        ContentResolver resolver = context.getContentResolver();
        
        // determine last playOrder value for playlist
        Uri uri             = Playlists.Members.getContentUri("external", Long.parseLong(id));
        String[] projection = new String[] { 
                Playlists.Members._ID, 
                Playlists.Members.PLAY_ORDER 
        };
        int playOrderValue  = 0;
        // Sorting by play order descending puts the highest value in the first row.
        Cursor c            = resolver.query(uri, projection, null, null, Playlists.Members.PLAY_ORDER + " DESC");
        
        // An empty playlist leaves the value at 0, so the first track appended gets play order 1;
        // with a highest order of 5 the new track gets 6.
        if (c != null && c.moveToFirst()) {
            playOrderValue  = c.getInt(c.getColumnIndex(Playlists.Members.PLAY_ORDER));
        }
        if (c != null) {
            c.close();
        }
        // true when the provider returned a URI for the new member row.
        return (insertMember(resolver, Long.parseLong(id), Long.parseLong(track.getId()), playOrderValue + 1) != null);
    }

    @Override
    public boolean appendTracks(String id, List<Track> tracks) {
        ContentResolver resolver = context.getContentResolver();
        
        // determine last playOrder value for playlist
        Uri uri             = Playlists.Members.getContentUri("external", Long.parseLong(id));
        String[] projection = new String[] { 
                Playlists.Members._ID, 
                Playlists.Members.PLAY_ORDER 
        };
        int playOrderValue  = 0;
        // Finds the current highest play order the same way appendTrack does.
        Cursor c            = resolver.query(uri, projection, null, null, Playlists.Members.PLAY_ORDER + " DESC");
        
        if (c != null && c.moveToFirst()) {
            playOrderValue  = c.getInt(c.getColumnIndex(Playlists.Members.PLAY_ORDER));
        }
        if (c != null) {
            c.close();
        }

        List<Long> audioIds = new ArrayList<Long>();

        for (Track track : tracks) {
            audioIds.add(Long.parseLong(track.getId()));
        }

        // The tracks continue after the highest play order: with 5 there, three tracks get 6, 7
        // and 8. The method succeeds only when every row was inserted.
        return (bulkInsertMembers(resolver, Long.parseLong(id), audioIds,
                playOrderValue + 1) == audioIds.size());
    }

    public List<Album> getAlbumsForArtist(Long artistId) {
        // Before songs are loaded no query is made, and the list is empty.
        if (songs != null) {
            // The artist id is matched with LIKE and no wildcards, against one row per song, so
            // the result lists the album id of each of that artist's songs.
            String[] whereVal = { String.valueOf(artistId) };
            List<Long> ids = LibraryUtils.queryIds(context, Audio.Media.EXTERNAL_CONTENT_URI,
                    ALBUM_ID_PROJECTION, Audio.Media.ARTIST_ID + " LIKE ? ",
                    whereVal, Audio.Media.TITLE_KEY + " ASC");

            if (albums != null) {
                // The album ids are turned into Album objects from the cache, in the media store's
                // title order.
                return albums.resolveIds(ids);

            } else {
                return new ArrayList<Album>();
            }

        } else {
            return new ArrayList<Album>();
        }

    }

    public List<Album> getAllAlbums() {
        if (albums != null) {
            // Removing duplicates collapses the one-row-per-song entries from loadAlbums into one
            // item per album key.
            return removeDuplicates(albums.getAll());

        } else {
            return new ArrayList<Album>();
        }
    }

    public List<GenreItem> getGenres() {
        // Returns a copy so callers cannot change the cached list; when the list is null or empty
        // they get the immutable empty list.
        if (genres != null && !genres.isEmpty()) {
            return new ArrayList<GenreItem>(genres);

        } else {
            return Collections.emptyList();
        }
    }

    public List<SongItem> getSongsForGenre(long genreId) {
        try {
            // The URI already names the genre, and the genre_id selection narrows the same rows
            // again.
            String selection = "genre_id=" + genreId;
            ContentResolver resolver = context.getContentResolver();
            Uri cursorUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
            Cursor cursor = resolver.query(cursorUri,
                    GENRE_MEMBER_PROJECTION, selection, null, null);

            if (cursor == null) {
                return Collections.emptyList();
            }
            List<Long> ids = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                // Column 0 is audio_id, the only column in GENRE_MEMBER_PROJECTION.
                ids.add(cursor.getLong(0));
            }
            cursor.close();
            // Member ids become songs through the song cache.
            return songs.resolveIds(ids);

        } catch (SQLiteException e) {
            // A database error on the members query gives an empty list.
            return Collections.emptyList();
        }
    }

    public List<Artist> getAllArtists() {
        
        if (artists != null) {
            // As with albums, this collapses repeated per-song rows into one item per artist key.
            return removeDuplicates(artists.getAll());

        } else {
            return new ArrayList<Artist>();
        }
        
    }

    public String getFirstAlbumArtUrl(long artistId) {
        // The first album comes from the title order of getAlbumsForArtist.
        List<Album> artistAlbums = getAlbumsForArtist(artistId);
        if (artistAlbums != null && !artistAlbums.isEmpty()) {
            // The art URL is requested with 0 and 0 as its two arguments, and null is returned
            // when the artist has no albums.
            return artistAlbums.get(0).getArtUrl(0, 0);
        }
        return null;
    }

    public List<Track> getAlbumTracks(Long albumId) {
        // Track ids for the album come from AlbumArtLookup and are then resolved against the song
        // cache.
        long[] tracks   = AlbumArtLookup.getAlbumTrackIds(context, albumId);
        List<Long> ids  = new ArrayList<>(tracks.length);
        
        for (long trackId : tracks) {
            ids.add(trackId);
        }
        return songs.resolveIds(ids);
    }

    public List<Track> getArtistTracks(Long artistId) {
        // Goes through queryTracksBy, so only music longer than 10 seconds is returned, ordered by
        // track number.
        return queryTracksBy(context, artistId, Audio.Media.ARTIST_ID);
    }

    public List<Track> getTracksForPlaylist(Long playlistId) {
        // Same result as getPlaylistTracks.
        return getPlaylistTracks(playlistId);
    }

    public List<CatalogItem> getPlaylists() {

        if (playlists != null) {
            List<CatalogItem> list = playlists.getAll();
            // Reverses the order getAll returns; the playlists were loaded newest first.
            Collections.reverse(list);
            return list;
            
        } else {
            return new ArrayList<CatalogItem>();
        }        
    }

    public List<Track> getPlaylistTracks(Long playlistId) {
        // Unlike getAlbumTracks, this checks for a missing song cache before the lookup.
        if (songs == null) {
            return new ArrayList<Track>();
        }
        
        // Member ids come from AlbumArtLookup in the order it returns them, and the song cache
        // turns them into tracks.
        long[] tracks   = AlbumArtLookup.getPlaylistTrackIds(context, playlistId);        
        List<Long> ids   = new ArrayList<Long>(tracks.length);
        
        for (long trackId : tracks) {
            ids.add(trackId);
        }
        return songs.resolveIds(ids);
    }


    
    @Override
    public MusicSourceResult<Album> fetchArtistAlbums(String artistId, int offset) {
        // The result carries the artist id as its id. The total count always equals the size of
        // the returned list.
        MusicSourceResult<Album> result = new MusicSourceResult<Album>();
        result.setId(artistId);
        result.setOffset(0);
                
        // Albums are only looked up once the song cache holds items; before that the result is
        // empty.
        if (songs != null && !songs.isEmpty()) {
            result.setItems(getAlbumsForArtist(Long.valueOf(artistId)));
        } else {
            result.setItems(new ArrayList<Album>());
        }        
        result.setTotalCount(result.getResultList().size());
        return result;
    }

    @Override
    public MusicSourceResult<Album> fetchAlbum(String albumId) {
        MusicSourceResult<Album> result = new MusicSourceResult<Album>();
        result.setOffset(0);
        List<Album> albums = new ArrayList<Album>();
        
        if (songs != null && !songs.isEmpty()) {
            // Once songs are loaded, the list holds exactly the one value getAlbum returns, so the
            // total count is 1.
            Album album = getAlbum(Long.parseLong(albumId));
            albums.add(album);
        }
        
        result.setItems(albums);
        result.setTotalCount(result.getResultList().size());        
        return result;
    }

    @Override
    public MusicSourceResult<Album> fetchAllAlbums(int offset) {
        MusicSourceResult<Album> result = new MusicSourceResult<Album>();
        result.setOffset(0);
        
        // Depends on the song cache, not the album cache, to decide whether any albums are
        // returned.
        if (songs != null && !songs.isEmpty()) {
            result.setItems(getAllAlbums());
        } else {
            result.setItems(new ArrayList<Album>());
        }

        result.setTotalCount(result.getResultList().size());
        return result;
    }

    @Override
    public MusicSourceResult<Artist> fetchAllArtists(int offset) {
        MusicSourceResult<Artist> result = new MusicSourceResult<Artist>();
        result.setOffset(0);
        
        // As with albums, an empty song cache gives an empty artist result.
        if (songs != null && !songs.isEmpty()) {
            result.setItems(getAllArtists());
        } else {
            result.setItems(new ArrayList<Artist>());
        }
        result.setTotalCount(result.getResultList().size());
        return result;        
    }

    @Override
    public MusicSourceResult<CatalogItem> fetchAllPlaylists(int offset) {
        MusicSourceResult<CatalogItem> result = new MusicSourceResult<CatalogItem>();
        result.setOffset(0);

        // Playlists are returned only when the song cache has items, even though they come from
        // their own cache.
        if (songs != null && !songs.isEmpty()) {
            result.setItems(getPlaylists());
        } else {
            result.setItems(new ArrayList<CatalogItem>());
        }

        result.setTotalCount(result.getResultList().size());
        return result;
    }

    @Override
    public MusicSourceResult<Track> fetchAllTracks(int offset) {
        MusicSourceResult<Track> result = new MusicSourceResult<Track>();
        result.setOffset(0);

        // The total count matches the number of cached songs, preloaded songs included.
        if (songs != null && !songs.isEmpty()) {
            result.setItems(getAllTracks());
        } else {
            result.setItems(new ArrayList<Track>());
        }
        result.setTotalCount(result.getResultList().size());

        return result;
    }

    @Override
    public MusicSourceResult<Artist> fetchArtist(String id) {
        MusicSourceResult<Artist> result = new MusicSourceResult<Artist>();
        result.setOffset(0);
        List<Artist> artists = new ArrayList<Artist>();
        
        if (songs != null && !songs.isEmpty()) {
            // Single-item result, built the same way as fetchAlbum.
            Artist artist = getArtist(Long.parseLong(id));
            artists.add(artist);
        }
        
        result.setItems(artists);
        result.setTotalCount(result.getResultList().size());
        
        return result;
    }

    @Override
    public MusicSourceResult<CatalogItem> fetchPlaylist(String playlistId) {
        MusicSourceResult<CatalogItem> result = new MusicSourceResult<CatalogItem>();
        result.setOffset(0);
        List<CatalogItem> pl = new ArrayList<CatalogItem>();
        
        if (songs != null && !songs.isEmpty()) {
            // Reads the cached playlist by its numeric id; a non-numeric id makes Long.parseLong
            // throw.
            CatalogItem playlist = getPlaylist(Long.parseLong(playlistId));
            pl.add(playlist);
        }
        
        result.setItems(pl);
        result.setTotalCount(result.getResultList().size());
        
        return result;
    }

    @Override
    public MusicSourceResult<Track> fetchTrack(String trackId) {
        MusicSourceResult<Track> result = new MusicSourceResult<Track>();
        result.setOffset(0);
        List<Track> tracks = new ArrayList<Track>();
        
        if (songs != null && !songs.isEmpty()) {
            // Reads the cached track by its numeric id and wraps it as a one-item result.
            Track track = getTrack(Long.parseLong(trackId));
            tracks.add(track);
        }
        
        result.setItems(tracks);
        result.setTotalCount(result.getResultList().size());
        
        return result;
    }

    @Override
    public MusicSourceResult<Track> fetchAlbumTracks(String albumId, int offset) {
        MusicSourceResult<Track> result = new MusicSourceResult<Track>();
        result.setId(albumId);
        result.setOffset(0);        
        
        if (songs != null && !songs.isEmpty()) {
            // Tracks come from getAlbumTracks, and the album id becomes the result's id.
            result.setItems(getAlbumTracks(Long.valueOf(albumId)));
        } else {
            result.setItems(new ArrayList<Track>());
        }
        
        result.setTotalCount(result.getResultList().size());
        
        return result;
    }

    @Override
    public MusicSourceResult<Track> fetchArtistTracks(String artistId, int offset) {
        MusicSourceResult<Track> result = new MusicSourceResult<Track>();
        result.setId(artistId);
        result.setOffset(0);
        
        if (songs != null && !songs.isEmpty()) {
            // Goes through queryTracksBy, so the 10-second minimum applies here as well.
            result.setItems(getArtistTracks(Long.valueOf(artistId)));
        } else {
            result.setItems(new ArrayList<Track>());
        }
        
        result.setTotalCount(result.getResultList().size());
        return result;
    }

    @Override
    public MusicSourceResult<Track> fetchPlaylistTracks(String playlistId, int offset) {
        MusicSourceResult<Track> result = new MusicSourceResult<Track>();
        result.setId(playlistId);
        result.setOffset(0);
        
        if (songs != null && !songs.isEmpty()) {
            // getTracksForPlaylist delegates to getPlaylistTracks.
            result.setItems(getTracksForPlaylist(Long.valueOf(playlistId)));
        } else {
            result.setItems(new ArrayList<Track>());
        }
        
        result.setTotalCount(result.getResultList().size());
        
        return result;
    }

    @Override
    public MusicSourceResult<Album> searchAlbums(String query, int offset) {
        MusicSourceResult<Album> result = new MusicSourceResult<Album>();
        // Search results carry the query text as their id.
        result.setId(query);
        List<Album> albumSearchResults = searchAlbumList(query);

        // Items and total count are set only for a non-null list; searchAlbumList returns an empty
        // list when nothing matched.
        if (albumSearchResults != null) {
            result.setItems(albumSearchResults);
            result.setTotalCount(albumSearchResults.size());
        }

        result.setOffset(0);
        return result;
    }

    @Override
    public MusicSourceResult<Artist> searchArtists(String query, int offset) {
        MusicSourceResult<Artist> result = new MusicSourceResult<Artist>();
        result.setId(query);
        List<Artist> artistSearchResults = searchArtistList(query);

        // Same wrapping as searchAlbums, applied to the artist search list.
        if (artistSearchResults != null) {
            result.setItems(artistSearchResults);
            result.setTotalCount(artistSearchResults.size());
        }

        result.setOffset(0);
        return result;
    }

    @Override
    public MusicSourceResult<CatalogItem> searchPlaylists(String query, int offset) {
        MusicSourceResult<CatalogItem> result = new MusicSourceResult<CatalogItem>();
        result.setId(query);
        List<CatalogItem> playlistSearchResults = searchPlaylistList(query);

        // Same wrapping, applied to playlists matched by name.
        if (playlistSearchResults != null) {
            result.setItems(playlistSearchResults);
            result.setTotalCount(playlistSearchResults.size());
        }

        result.setOffset(0);
        return result;
    }

    @Override
    public MusicSourceResult<Track> searchTracks(String query, int offset) {
        MusicSourceResult<Track> result = new MusicSourceResult<Track>();
        result.setId(query);
        List<Track> trackSearchResults = searchTrackList(query);

        // Same wrapping, applied to tracks matched on title, artist or album.
        if (trackSearchResults != null) {
            result.setItems(trackSearchResults);
            result.setTotalCount(trackSearchResults.size());
        }

        result.setOffset(0);
        return result;
    }
}

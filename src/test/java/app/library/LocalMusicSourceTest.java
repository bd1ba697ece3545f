/*
 * Runs the local music source against the MediaStore rows that TestMusicLibrary installs. Before
 * each test it resets the App singleton, takes source 0, attaches listeners that record events in
 * order, reloads, and waits for every library load thread. One test checks the lists, the per-item
 * track lists and search. The other edits playlists through the source and reads each result back
 * from MediaStore directly, so the assertions do not depend on the source's own cache.
 */
package app.library;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore.Audio.Playlists;

import com.belberio.equalizerplus.library.TestMusicLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.library.item.GenreItem;
import app.model.Album;
import app.model.App;
import app.model.Artist;
import app.model.AsyncResult;
import app.model.AsyncResult.MusicSourceResult;
import app.model.CatalogItem;
import app.model.LibraryItem;
import app.model.PlaylistRepositoryListener;
import app.model.SourceListener;
import app.model.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local source as the source manager gives it (source 0), on the MediaStore library of
 * TestMusicLibrary: its lists, search and the playlist edits, read back from MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicSourceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events in the order heard, as text such as "3 tracks", "2 playlists" or "source 0 changed".
     */
    private final List<String> told = new ArrayList<>();
    private LocalMusicSource source;

    @Before
    public void load() throws InterruptedException {
        TestMusicLibrary.install();
        // Clearing App's static instance makes getInstance(app) build a new App over this test's
        // library rather than reuse one from an earlier test.
        ReflectionHelpers.setStaticField(App.class, "instance", null);
        source = (LocalMusicSource) App.getInstance(app).getMusicSource(0);
        source.addListener(new PlaylistRepositoryListener() {
            @Override
            public void onTracksLoaded(MusicSourceResult<Track> result) {
                told.add(result.getResultList().size() + " tracks");
            }

            @Override
            public void onPlaylistsLoaded(MusicSourceResult<CatalogItem> result) {
                told.add(result.getResultList().size() + " playlists");
            }
        });
        App.getInstance().addListener(new SourceListener() {
            @Override
            public void onSourceDisconnected(AsyncResult source, int index) {
            }

            @Override
            public void onSourceChanged(AsyncResult source, int index) {
                told.add("source " + source.getId() + " changed");
            }
        });
        // A one-element array, so the lambda can set the flag while the local stays effectively
        // final.
        final boolean[] done = { false };
        source.reload(enabled -> done[0] = true);
        // Polls for up to 500 rounds of 10 ms, about 5 s, and idles the main looper each round so
        // that callbacks posted there run.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the library did not load", done[0]);
        // the first load (App's) may run after the reload: both end before the test reads
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof LibraryLoadThread) {
                thread.join();
            }
        }
        // Idles once more after the joins, so results the load threads posted to the main looper
        // reach the listeners before the test reads told.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsEachKindAndTheTracksOfEachAndSearches() {
        // The listeners hear the last load (and the one before it if it ended after they came).
        assertEquals(Arrays.asList("3 tracks", "source 0 changed", "2 playlists"), told.subList(told.size() - 3, told.size()));
        // The tracks come back in title order: Alpha, Bravo, Charlie.
        assertEquals(Arrays.asList("Alpha Song", "Bravo Song", "Charlie Song"), titles(source.fetchAllTracks(0)));
        List<Album> albums = source.fetchAllAlbums(0).getResultList();
        assertEquals("Album One", albums.get(0).getAlbumName());
        assertEquals(2, albums.size());
        List<Artist> artists = source.fetchAllArtists(0).getResultList();
        assertEquals(Arrays.asList("Artist One", "Artist Two"),
                Arrays.asList(artists.get(0).getArtistName(), artists.get(1).getArtistName()));
        // Index 1 is the playlist named by TestMusicLibrary.PLAYLIST; index 0 is the other of the
        // two.
        CatalogItem playlist = source.fetchAllPlaylists(0).getResultList().get(1);
        assertEquals(TestMusicLibrary.PLAYLIST, playlist.getPlaylistName());
        GenreItem genre = source.getGenres().get(0);
        assertEquals(TestMusicLibrary.GENRE, genre.getName());

        assertEquals(Arrays.asList("Alpha Song", "Bravo Song"), titles(source.fetchAlbumTracks(albums.get(0).getId(), 0)));
        assertEquals(Arrays.asList("Charlie Song"), titles(source.fetchArtistTracks(artists.get(1).getId(), 0)));
        // Playlist tracks follow their play order, not their titles, so Charlie Song comes before
        // Alpha Song.
        assertEquals(Arrays.asList("Charlie Song", "Alpha Song"), titles(source.fetchPlaylistTracks(playlist.getId(), 0)));
        assertEquals(2, source.getSongsForGenre(genre.getId()).size());
        assertEquals("Album Two", source.fetchArtistAlbums(artists.get(1).getId(), 0).getResultList().get(0).getAlbumName());

        // "charl" in lower case matches "Charlie Song", so track search ignores case. "two" and
        // "road" show the same for albums and playlists.
        assertEquals(Arrays.asList("Charlie Song"), titles(source.searchTracks("charl", 0)));
        assertEquals("Album Two", source.searchAlbums("two", 0).getResultList().get(0).getAlbumName());
        assertEquals(1, source.searchArtists("One", 0).getTotal());
        assertEquals(1, source.searchPlaylists("road", 0).getTotal());
        // A query with no match gives an empty list and a total of 0.
        MusicSourceResult<Track> none = source.searchTracks("Zulu", 0);
        assertTrue(none.getResultList().isEmpty());
        assertEquals(0, none.getTotal());
    }

    @Test
    public void playlistEditsReachMediaStore() {
        // Indexes 0 to 2 follow the title order that the first test checks.
        List<Track> tracks = source.fetchAllTracks(0).getResultList();
        Track alpha = tracks.get(0);
        Track bravo = tracks.get(1);
        Track charlie = tracks.get(2);

        assertTrue(source.createPlaylistWithTracks("Evening", Arrays.asList(alpha, bravo)));
        // createPlaylistWithTracks returns only a boolean, so the new playlist's id is found by
        // searching for its name.
        String id = source.searchPlaylists("Evening", 0).getResultList().get(0).getId();
        assertEquals(Arrays.asList("Alpha Song", "Bravo Song"), members(id));

        assertTrue(source.renamePlaylist(id, "Night"));
        assertEquals("Night", name(id));
        // a playlist that another app made after the load is renamed too
        ContentValues outside = new ContentValues();
        outside.put(Playlists.NAME, "Outside");
        // Inserted straight through the content resolver, so the source never loaded this row.
        // parseId takes its id from the returned uri.
        String outsideId = String.valueOf(ContentUris.parseId(app.getContentResolver().insert(Playlists.EXTERNAL_CONTENT_URI, outside)));
        assertTrue(source.renamePlaylist(outsideId, "Renamed"));
        assertEquals("Renamed", name(outsideId));
        assertTrue(source.appendTrack(id, charlie));
        // Moves the item at position 2 to position 0: Alpha, Bravo, Charlie becomes Charlie,
        // Alpha, Bravo.
        source.moveTrack(id, 2, 0);
        assertEquals(Arrays.asList("Charlie Song", "Alpha Song", "Bravo Song"), members(id));
        // Removes Alpha at position 1 of Charlie, Alpha, Bravo, which leaves Charlie, Bravo.
        assertTrue(source.removeTrackFromPlaylist(id, alpha, 1));
        assertEquals(Arrays.asList("Charlie Song", "Bravo Song"), members(id));
        assertTrue(source.appendTracks(id, Arrays.asList(alpha)));
        assertEquals(Arrays.asList("Charlie Song", "Bravo Song", "Alpha Song"), members(id));

        assertTrue(source.deletePlaylist(id));
        // name() gives null when no row has this id, which shows the playlist is gone from
        // MediaStore.
        assertEquals(null, name(id));
        assertTrue(source.createPlaylistWithTrack("Solo", bravo));
        assertEquals(Arrays.asList("Bravo Song"), members(source.searchPlaylists("Solo", 0).getResultList().get(0).getId()));
    }

    private static List<String> titles(MusicSourceResult<Track> result) {
        List<String> titles = new ArrayList<>();
        for (Track track : result.getResultList()) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    /**
     * Reads member titles from MediaStore ordered by PLAY_ORDER, independently of anything the
     * source holds.
     */
    private List<String> members(String playlistId) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(Playlists.Members.getContentUri("external", Long.parseLong(playlistId)),
                new String[] { "title" }, null, null, Playlists.Members.PLAY_ORDER)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    private String name(String playlistId) {
        try (Cursor cursor = app.getContentResolver().query(ContentUris.withAppendedId(Playlists.EXTERNAL_CONTENT_URI,
                Long.parseLong(playlistId)), new String[] { Playlists.NAME }, null, null, null)) {
            // Null when the query finds no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}

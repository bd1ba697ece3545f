/*
 * Drives the library screens the way a user reaches them from the main screen, on the tracks,
 * playlists and genre that TestMusicLibrary installs, and checks what each page lists and what a
 * tap does. Each test installs the provider, starts the app, waits for the library to load, and
 * stops the app afterwards. The tests open a LibraryActivity through a Library page entry and read
 * rows by their first text, skipping headers. They tap rows by that text, then check the pager
 * page, the list widths and visibility, search results and the player's state.
 */
package com.belberio.equalizerplus.library.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.LibraryUser;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.player.Player;
import com.belberio.equalizerplus.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;

import static com.belberio.equalizerplus.library.LibraryUser.idle;
import static com.belberio.equalizerplus.library.LibraryUser.list;
import static com.belberio.equalizerplus.library.LibraryUser.open;
import static com.belberio.equalizerplus.library.LibraryUser.rows;
import static com.belberio.equalizerplus.library.LibraryUser.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library as a user reaches it from the main screen's Library page, on the MediaStore library
 * of TestMusicLibrary.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    private final AppStart app = new AppStart();
    private MainActivity main;

    @Before
    public void start() {
        // Must come before start: the tracks have to be in the media provider before the app's
        // loader queries it.
        TestMusicLibrary.install();
        // Registers the playlists-loaded listener before the app starts, then blocks until it
        // fires (up to 20 s) and joins the LibraryLoader threads, so every list below is already
        // filled.
        main = TestMusicLibrary.start(app);
    }

    @After
    public void stop() {
        // Runs after every test, failed or not, so each test begins from its own install and
        // start.
        app.stop();
    }

    @Test
    public void entriesOpenTheirPagesAndItemsOpenTheirTracks() {
        // Titles: music longer than 10 s only (the 5 s jingle and the ringtone are left out)
        LibraryActivity library = open(main, R.id.textViewLibraryTitles).get();
        // The entry tapped decides the page the activity opens on: Titles gives page 0, Artists
        // page 1.
        assertEquals(0, ((ViewPager) library.findViewById(R.id.pager)).getCurrentItem());
        // The rows come out in title order; only the three 180 s music tracks are listed.
        assertEquals(Arrays.asList("Alpha Song", "Bravo Song", "Charlie Song"), rows(list(library, R.id.listViewMusics)));

        library = open(main, R.id.textViewLibraryArtists).get();
        assertEquals(1, ((ViewPager) library.findViewById(R.id.pager)).getCurrentItem());
        // Tapping an artist opens a tracks list on the same page; Artist One's tracks are Alpha
        // Song and Bravo Song.
        tap(list(library, R.id.listViewArtists), "Artist One");
        assertShows(list(library, R.id.listViewMusics), "Alpha Song", "Bravo Song");

        library = open(main, R.id.textViewLibraryAlbums).get();
        // Album Three is absent: its only track is Ringtone Beep, inserted with is_music 0.
        assertEquals(Arrays.asList("Album One", "Album Two"), rows(list(library, R.id.listViewAlbums)));
        tap(list(library, R.id.listViewAlbums), "Album Two");
        // Album Two also holds the 5 s Short Jingle, which is not shown.
        assertShows(list(library, R.id.listViewMusics), "Charlie Song");

        library = open(main, R.id.textViewLibraryPlaylists).get();
        // Road Mix was inserted first (id 1) and Workout second.
        assertEquals(Arrays.asList(TestMusicLibrary.PLAYLIST, TestMusicLibrary.WORKOUT), rows(list(library, R.id.listViewPlaylists)));
        // Road Mix's play_order is Charlie Song then Alpha Song, so the expected rows below are
        // not the stored order.
        tap(list(library, R.id.listViewPlaylists), TestMusicLibrary.PLAYLIST);
        // the loader orders a playlist's tracks by title, as it does every list
        assertShows(list(library, R.id.listViewMusics), "Alpha Song", "Charlie Song");

        // back closes the tracks and shows the playlists again
        library.onBackPressed();
        // A width of 0 is how the test sees the tracks list as closed; assertShows expects a
        // non-zero width when it is open.
        assertEquals(0, list(library, R.id.listViewMusics).getLayoutParams().width);
        assertEquals(View.VISIBLE, list(library, R.id.listViewPlaylists).getVisibility());
    }

    @Test
    public void aPlaylistOpensUnderItsCountWithItsTracksInTitleOrder() {
        LibraryActivity library = open(main, R.id.textViewLibraryPlaylists).get();
        // Workout's members are stored as Bravo, Charlie, Alpha by play_order.
        tap(list(library, R.id.listViewPlaylists), TestMusicLibrary.WORKOUT);
        ListView tracks = list(library, R.id.listViewMusics);
        assertShows(tracks, "Alpha Song", "Bravo Song", "Charlie Song");
        // Position 0 is the header row, which rows() skips; its view is built straight from the
        // adapter.
        View header = tracks.getAdapter().getView(0, null, tracks);
        // The header reads the member count, a space, then the titles label: 3 members give "3 "
        // plus that string.
        assertEquals("3 " + library.getString(R.string.fragment_library_titles),
                ((TextView) header.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void searchFiltersTheCurrentPage() throws Exception {
        LibraryActivity library = open(main, R.id.textViewLibraryArtists).get();
        SearchView search = LibraryUser.openSearch(library);

        // The lower-case query is expected to match "Artist Two", so the match does not depend on
        // case.
        search.setQuery("two", false);
        ListView artists = list(library, R.id.listViewArtists);
        // waitFor polls up to 200 times at 20 ms (about 4 s), idling the main looper each time,
        // because the result is posted from another thread.
        LibraryUser.waitFor(artists, Collections.singletonList("Artist Two"));

        // nothing matches: the list goes and the page tells so
        search.setQuery("zzz", false);
        // Same polling as waitFor, but it waits for the list to stop being visible.
        for (int i = 0; i < 200 && artists.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.INVISIBLE, artists.getVisibility());
        // The list's parent is the page view that also holds the noItem views.
        View page = ((View) artists.getParent());
        assertEquals(View.VISIBLE, page.findViewById(R.id.noItem).getVisibility());
        // The message is the no-artist string, a space, the query, then a period.
        assertEquals(library.getString(R.string.fragment_library_search_no_artist) + " zzz.",
                ((TextView) page.findViewById(R.id.noItemTextView)).getText().toString());
    }

    @Test
    public void tappingATrackPlaysItAndShowsItOnThePlayerBar() {
        LibraryActivity library = open(main, R.id.textViewLibraryTitles).get();
        tap(list(library, R.id.listViewMusics), "Bravo Song");

        // Tapping a track finishes the library activity.
        assertTrue(library.isFinishing());
        Player player = PlayerManager.getInstance().getPlayer();
        // The media player's source must be the path addTrack registered for the title:
        // /sdcard/Music/Bravo_Song.mp3.
        assertEquals(DataSource.toDataSource(TestMusicLibrary.pathOf("Bravo Song")),
                shadowOf(player.getMediaPlayer()).getDataSource());
        assertTrue(player.getMediaPlayer().isPlaying());
        // The main screen's player bar shows the tapped track's title and artist.
        assertEquals("Bravo Song", ((TextView) main.findViewById(R.id.textViewPlayerTitle)).getText().toString());
        assertEquals("Artist One", ((TextView) main.findViewById(R.id.textViewPlayerArtist)).getText().toString());
    }

    @Test
    public void theHeaderRowPlaysTheListShuffled() {
        LibraryActivity library = open(main, R.id.textViewLibraryTitles).get();
        ListView titles = list(library, R.id.listViewMusics);
        // Clicks the header at position 0 directly, with a null view, since tap only finds item
        // rows.
        titles.performItemClick(null, 0, titles.getItemIdAtPosition(0));
        idle();

        assertTrue(PlayerManager.getInstance().getShuffle());
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    private static void assertShows(ListView list, String... titles) {
        // A width of 0 would mean the tracks list is collapsed, as checked after back.
        assertTrue(list.getLayoutParams().width != 0);
        assertEquals(Arrays.asList(titles), rows(list));
    }
}

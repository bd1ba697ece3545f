package com.belberio.equalizerplus.player;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.LibraryUser;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplus.library.ui.LibraryActivity;
import com.belberio.equalizerplus.main.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;


import static com.belberio.equalizerplus.library.LibraryUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The player's list rules (repetition at the ends of the list, previous) and its state kept from
 * one start of the app to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    private AppStart app = new AppStart();
    private MainActivity main;

    @Before
    public void start() {
        TestMusicLibrary.install();
        main = startApp();
    }

    @After
    public void stop() {
        app.stop();
    }

    private MainActivity startApp() {
        MainActivity activity = TestMusicLibrary.start(app);
        return activity;
    }

    @Test
    public void stateIsRestoredAtTheNextStart() {
        // Album One (Alpha, Bravo): Bravo, shuffle on, repeat list
        LibraryActivity library = LibraryUser.open(main, R.id.textViewLibraryAlbums).get();
        LibraryUser.tap(LibraryUser.list(library, R.id.listViewAlbums), "Album One");
        LibraryUser.tap(LibraryUser.list(library, R.id.listViewMusics), "Bravo Song");
        main.findViewById(R.id.buttonPlayerShuffle).performClick();
        main.findViewById(R.id.buttonPlayerRepeat).performClick();
        main.findViewById(R.id.buttonPlayerRepeat).performClick();

        restart();
        PlayerManager player = PlayerManager.getInstance();
        assertEquals("Bravo Song", player.getPlayer().getMusic().getTitle());
        assertTrue(player.getShuffle());
        assertEquals(EnumRepetition.list, player.getRepetition());
        assertEquals(2, player.getCategorie());
        assertFalse(player.isPlaying());
        assertTrue(((ToggleButton) main.findViewById(R.id.buttonPlayerShuffle)).isChecked());
        assertEquals("Bravo Song", ((TextView) main.findViewById(R.id.textViewPlayerTitle)).getText().toString());
        // the restored list is the album's: its other track comes next
        player.next(0);
        idle();
        assertEquals("Alpha Song", player.getPlayer().getMusic().getTitle());
    }

    @Test
    public void aPlaylistTrackOrASearchHitComesBackInItsList() throws Exception {
        // Workout (Alpha, Bravo, Charlie) is the second playlist: Charlie, then previous gives Bravo
        LibraryActivity library = LibraryUser.open(main, R.id.textViewLibraryPlaylists).get();
        LibraryUser.tap(LibraryUser.list(library, R.id.listViewPlaylists), TestMusicLibrary.WORKOUT);
        LibraryUser.tap(LibraryUser.list(library, R.id.listViewMusics), "Charlie Song");
        restart();
        assertEquals("Charlie Song", title());
        PlayerManager.getInstance().previous(0);
        idle();
        assertEquals("Bravo Song", title());

        // the only hit of a search, played from the search's results, comes back in all titles
        library = LibraryUser.open(main, R.id.textViewLibraryTitles).get();
        LibraryUser.openSearch(library).setQuery("bravo", false);
        ListView hits = LibraryUser.list(library, R.id.listViewMusics);
        LibraryUser.waitFor(hits, Collections.singletonList("Bravo Song"));
        LibraryUser.tap(hits, "Bravo Song");
        restart();
        assertEquals("Bravo Song", title());
    }

    @Test
    public void repetitionAtTheEndsOfTheList() {
        LibraryUser.play(main, "Charlie Song");
        PlayerManager player = PlayerManager.getInstance();

        // none: past the last track the list goes back to the first, stopped
        player.next(0);
        idle();
        assertEquals("Alpha Song", title());
        assertFalse(player.isPlaying());

        // list: wraps both ways and plays on
        player.setRepetition(EnumRepetition.list);
        player.play();
        idle();
        player.previous(0);
        idle();
        assertEquals("Charlie Song", title());
        assertTrue(player.isPlaying());
        player.next(0);
        idle();
        assertEquals("Alpha Song", title());

        // one: the same track again
        player.setRepetition(EnumRepetition.one);
        player.next(0);
        idle();
        assertEquals("Alpha Song", title());
        assertTrue(player.isPlaying());
    }

    @Test
    public void previousPastThreeSecondsRestartsTheTrack() {
        LibraryUser.play(main, "Bravo Song");
        PlayerManager player = PlayerManager.getInstance();
        player.getPlayer().seekTo(0.5f);
        idle();

        player.previous(0);
        idle();
        assertEquals("Bravo Song", title());
        assertTrue(player.getPlayer().getCurrentPosition() < 3000);
        player.previous(0);
        idle();
        assertEquals("Alpha Song", title());
    }

    @Test
    public void theProgressThreadEndsWithTheApp() throws InterruptedException {
        Thread updater = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // the newest one is this start's
            if (thread instanceof PlayerBackgroundUpdater && (updater == null || thread.getId() > updater.getId())) {
                updater = thread;
            }
        }
        app.stop();
        updater.join(2000);
        assertFalse(updater.isAlive());
        app = new AppStart();
    }

    /** The app ends (MainService saves and releases) and starts again in the same process. */
    private void restart() {
        app.stop();
        app = new AppStart();
        main = startApp();
    }

    private static String title() {
        return PlayerManager.getInstance().getPlayer().getMusic().getTitle();
    }
}

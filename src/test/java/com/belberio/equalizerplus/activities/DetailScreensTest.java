/*
 * Each test starts the player SDK afresh and takes music source 0 as the local MediaStore source.
 * Screens open as in the app: a static startFor… or start call records an intent, and open()
 * builds the activity from it. The menu, dialog, press and type helpers drive the UI and then
 * idle, so background loads and posted callbacks finish before any assertion. Results are read
 * back from the player's track list and by querying the source again for playlists.
 */
package com.belberio.equalizerplus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belberio.equalizerplus.adapters.AlbumDetailAdapter;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.library.LocalMusicSource;
import app.library.item.GenreItem;
import app.model.Album;
import app.model.App;
import app.model.Artist;
import app.model.CatalogItem;
import app.model.Track;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

/**
 * The later version's detail screens on the MediaStore library of TestMusicLibrary: the album,
 * artist, playlist and genre screens list their tracks, play and queue them and add them to a
 * playlist; playlists are created, renamed and deleted through their dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Starters given this context record their intents on the application's shadow, which is why
     * open(null, …) reads from there.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerManager player;
    private LocalMusicSource source;

    @Before
    public void start() {
        player = PlayerSdkSupport.start();
        // The cast requires source 0 to be the local source; another type fails here before any
        // test step runs.
        source = (LocalMusicSource) App.getInstance().getMusicSource(0);
    }

    /** Opens the screen that the app's own starter asked for. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // The queue read must be the one of the context handed to the starter: null means the
        // application, otherwise that activity.
        Intent intent = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        // Fails early when the next queued intent is for a different screen, instead of building
        // the wrong activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the screen's posted loads complete, so its list already holds rows when the test
        // reads it.
        PlayerSdkSupport.idle();
        return activity;
    }

    static void menu(Activity screen, int id) {
        // ShadowActivity.clickMenuItem returns whether the activity handled the item, so an id the
        // screen ignores fails the test here.
        assertTrue(shadowOf(screen).clickMenuItem(id));
        PlayerSdkSupport.idle();
    }

    static AlertDialog dialog() {
        PlayerSdkSupport.idle();
        // Idling first lets a dialog shown from posted work appear before the latest one is
        // fetched; the cast requires the support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        PlayerSdkSupport.idle();
    }

    /** Types a name into the text dialog on screen and validates it. */
    static void type(String name) {
        // The text dialog is expected to contain a field with android.R.id.edit; the positive
        // button then submits the name.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The titles of the tracks a list shows. */
    static List<String> shown(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Lists may mix non-track rows such as headers with tracks; only Track items are
        // collected, so list positions and indexes here differ.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Track) {
                titles.add(((Track) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    static List<String> titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    private CatalogItem playlist(String name) {
        // Linear search by name that returns the first match, or null when none exists; the tests
        // use null to prove a rename or delete.
        for (CatalogItem playlist : source.fetchAllPlaylists(0).getResultList()) {
            if (playlist.getPlaylistName().equals(name)) {
                return playlist;
            }
        }
        return null;
    }

    private List<String> playlistTracks(String name) {
        // The playlist must exist, because playlist(name) returns null otherwise and getId() would
        // fail.
        return titles(source.fetchPlaylistTracks(playlist(name).getId(), 0).getResultList());
    }

    /** Picks a playlist in the add-to-playlist dialog on screen and adds to it. */
    private void addTo(String name) {
        AlertDialog dialog = dialog();
        ListView playlists = (ListView) dialog.findViewById(R.id.dialog_add_to_playlist_list_view);
        // The loop does not stop at a match, so every row with this name is clicked.
        for (int i = 0; i < playlists.getCount(); i++) {
            if (((CatalogItem) playlists.getItemAtPosition(i)).getPlaylistName().equals(name)) {
                // The row is clicked with a null view and its position as id, which is enough for
                // the dialog's item click listener.
                playlists.performItemClick(null, i, i);
            }
        }
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void albumAndArtistListTheirTracksPlayAndAddThemToTheQueueAndAPlaylist() throws InterruptedException {
        Album album = source.fetchAllAlbums(0).getResultList().get(0);
        AlbumActivity.startForAlbum(app, album);
        AlbumActivity albumScreen = open(null, AlbumActivity.class);
        assertEquals(Arrays.asList("Alpha Song", "Bravo Song"), shown((ListView) albumScreen.findViewById(R.id.activity_album_list_view)));

        // a track added to the album reaches the open screen once the library has reloaded
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "Delta Song");
        values.put(MediaStore.Audio.Media.DATA, TestMusicLibrary.pathOf("Delta Song"));
        values.put(MediaStore.Audio.Media.DURATION, TestMusicLibrary.DURATION_MS);
        values.put(MediaStore.Audio.Media.ARTIST, "Artist One");
        values.put(MediaStore.Audio.Media.ARTIST_ID, 1);
        values.put(MediaStore.Audio.Media.ALBUM, "Album One");
        values.put(MediaStore.Audio.Media.ALBUM_ID, 11);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // A one-element array lets the lambda set the flag, since a captured local must stay
        // effectively final.
        final boolean[] reloaded = { false };
        source.reload(enabled -> reloaded[0] = true);
        // Polls for up to 500 × 10 ms, about 5 seconds, idling the main looper each time so the
        // reload callback can run; a timeout surfaces as the assertion below.
        for (int i = 0; i < 500 && !reloaded[0]; i++) {
            Thread.sleep(10);
            PlayerSdkSupport.idle();
        }
        assertEquals(Arrays.asList("Alpha Song", "Bravo Song", "Delta Song"), shown((ListView) albumScreen.findViewById(R.id.activity_album_list_view)));

        menu(albumScreen, R.id.menu_album_action_play_all);
        // Play all replaces the queue with the album's three tracks in list order.
        assertEquals(Arrays.asList("Alpha Song", "Bravo Song", "Delta Song"), titles(player.getTrackList()));
        assertTrue(player.isPlaying());

        menu(albumScreen, R.id.popup_album_add_to_playlist);
        addTo(TestMusicLibrary.PLAYLIST);
        // The playlist starts as Charlie, Alpha; adding appends the album's three tracks and keeps
        // the duplicate Alpha.
        assertEquals(Arrays.asList("Charlie Song", "Alpha Song", "Alpha Song", "Bravo Song", "Delta Song"), playlistTracks(TestMusicLibrary.PLAYLIST));

        Artist artist = source.fetchAllArtists(0).getResultList().get(1);
        // The intent goes to albumScreen's shadow, so open() reads from albumScreen; the album
        // screen stays alive underneath.
        ArtistActivity.startForArtist(albumScreen, artist);
        ArtistActivity artistScreen = open(albumScreen, ArtistActivity.class);
        AlbumDetailAdapter albums = (AlbumDetailAdapter) ((ListView) artistScreen.findViewById(R.id.activity_artist_list_view)).getAdapter();
        // the artist's album, then its tracks by this artist
        assertEquals("Album Two", ((Album) albums.getItem(0)).getAlbumName());
        assertEquals(Arrays.asList("Charlie Song"), titles(albums.getTracks()));
        // The header play button replaces the queue with the artist's single track.
        artistScreen.findViewById(R.id.activity_artist_clipping_header_play_btn).performClick();
        PlayerSdkSupport.idle();
        assertEquals(Arrays.asList("Charlie Song"), titles(player.getTrackList()));
        // The album screen still handles its menu: add all appends its three tracks after Charlie
        // instead of replacing the queue.
        menu(albumScreen, R.id.menu_album_action_add_all);
        assertEquals(Arrays.asList("Charlie Song", "Alpha Song", "Bravo Song", "Delta Song"), titles(player.getTrackList()));
        menu(artistScreen, R.id.menu_artist_action_add_to_playlist);
        addTo("Workout");
        // Workout starts with Bravo, Charlie, Alpha, and the artist's one track is appended.
        assertEquals(Arrays.asList("Bravo Song", "Charlie Song", "Alpha Song", "Charlie Song"), playlistTracks("Workout"));
    }

    @Test
    public void playlistAndGenreScreensAndThePlaylistDialogs() {
        PlaylistActivity.startForPlaylist(app, playlist(TestMusicLibrary.PLAYLIST));
        PlaylistActivity screen = open(null, PlaylistActivity.class);
        assertEquals(Arrays.asList("Charlie Song", "Alpha Song"), shown((ListView) screen.findViewById(R.id.activity_playlist_list_view)));
        menu(screen, R.id.menu_playlist_action_play_all);
        assertEquals(Arrays.asList("Charlie Song", "Alpha Song"), titles(player.getTrackList()));

        // add to playlist, new playlist: the text dialog creates it with the screen's tracks
        menu(screen, R.id.menu_playlist_action_add_to_playlist);
        // The neutral button of the add-to-playlist dialog opens the text dialog for a new
        // playlist, which type() fills in and confirms.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        type("Evening");
        assertEquals(Arrays.asList("Charlie Song", "Alpha Song"), playlistTracks("Evening"));
        // an empty name is not handed on: nothing is made
        menu(screen, R.id.menu_playlist_action_add_to_playlist);
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        type("");
        // Three is the two library playlists plus Evening; a playlist with an empty name would
        // make four.
        assertEquals(3, source.fetchAllPlaylists(0).getResultList().size());

        // a row plays from its track to the end; its menu removes it from the playlist
        ListView list = (ListView) screen.findViewById(R.id.activity_playlist_list_view);
        // getView builds row 1 (Alpha) detached from the list; clicking it plays from Alpha to the
        // end, and Alpha is the last row.
        View row = list.getAdapter().getView(1, null, list);
        row.performClick();
        PlayerSdkSupport.idle();
        assertEquals(Arrays.asList("Alpha Song"), titles(player.getTrackList()));
        ((PopupMenu.OnMenuItemClickListener) row.getTag()).onMenuItemClick(new RoboMenuItem(R.id.popup_music_remove_from_playlist));
        assertEquals(Arrays.asList("Charlie Song"), shown(list));

        // Rename reuses the text dialog; the tracks move under the new name and the action bar
        // title follows it.
        menu(screen, R.id.menu_playlist_action_rename);
        type("Night Drive");
        assertEquals(null, playlist(TestMusicLibrary.PLAYLIST));
        assertEquals(Arrays.asList("Charlie Song"), playlistTracks("Night Drive"));
        assertEquals("Night Drive", screen.getSupportActionBar().getTitle());

        menu(screen, R.id.menu_playlist_action_delete);
        // Confirming the delete removes the playlist and finishes the screen.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, playlist("Night Drive"));
        assertTrue(screen.isFinishing());

        GenreItem genre = source.getGenres().get(0);
        // The starter is called on the finishing screen, and its intent is still recorded on that
        // screen's shadow.
        LocalGenreActivity.start(screen, genre);
        LocalGenreActivity genreScreen = open(screen, LocalGenreActivity.class);
        assertEquals(Arrays.asList("Alpha Song", "Charlie Song"), shown((ListView) genreScreen.findViewById(R.id.activity_local_genre_list_view)));
        menu(genreScreen, R.id.menu_local_genre_action_play_all);
        assertEquals(Arrays.asList("Alpha Song", "Charlie Song"), titles(player.getTrackList()));
        // Unlike delete, play all on the genre screen leaves it open.
        assertFalse(genreScreen.isFinishing());
    }
}

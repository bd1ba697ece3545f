/*
 * Drives the home activity under Robolectric and checks what each tap leads to: the started
 * activities and services recorded by the application's shadow, the player's current track and
 * queue, and the texts on screen. Each test starts from a new player and a cleared
 * RecentActivityManager singleton. Every action is followed by idle, so the main looper's posted
 * work has run before anything is read. show lays a pager tab out at a fixed size so its list has
 * child rows, row finds one of those rows by its text, and pick taps an entry of the popup an
 * overflow button opens. Tests with another device go through findOtherDevice and poll the screen
 * with await; close destroys the activity and that server.
 */
package com.belberio.equalizerplus.activities;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belberio.android.sdk.multisource.network.server.service.HttpServerService;
import com.belberio.android.sdk.multisource.network.server.service.HttpServerServiceTest;
import com.belberio.android.sdk.support.SupportActivity;
import com.belberio.equalizerplus.adapters.AlbumDetailAdapter;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.dialog.confirm.ConfirmationDialogFragment;
import com.belberio.equalizerplus.fragments.sources.LibraryDefaultFragment;
import com.belberio.equalizerplus.model.DrawerItem;
import com.belberio.equalizerplus.presets.RecentActivityManager;
import com.belberio.equalizerplus.services.PlaybackService;
import com.belberio.equalizerplus.v2.metadata.MetaDataEditionActivity;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import app.model.App;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The later version's main screen as the player widget opens it, on the MediaStore library of
 * TestMusicLibrary: the drawer, the local source's tabs, the rows' taps and overflow menus, and the
 * rating popup of its player panel.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Its shadow queues each started activity and service. getNextStartedActivity and
     * getNextStartedService take them off in order, so each assertion reads the intent from the
     * tap just before it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerManager player;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Stays null unless findOtherDevice starts the server, which is the only case where close
     * destroys it.
     */
    private ServiceController<HttpServerService> server;

    @Before
    public void open() {
        // A new player per test, so queue sizes, the current track and the playing state are
        // checked against what PlayerSdkSupport.start sets up and not against an earlier test's
        // leftovers.
        player = PlayerSdkSupport.start();
        // Setting the static field named instance to null drops any RecentActivityManager kept
        // from an earlier test in the same process, so Recent starts empty.
        ReflectionHelpers.setStaticField(RecentActivityManager.class, "instance", null);
        // setup takes the activity through create, start and resume and makes it visible; the
        // intent names the class explicitly.
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().setClassName(app, "com.belberio.equalizerplus.activities.HomeActivity")).setup();
        home = controller.get();
        // Creation posts work such as fragment transactions; without this idle the views the tests
        // look up may not exist yet.
        idle();
    }

    @After
    public void close() {
        // Runs the rest of the lifecycle in order, then idles so callbacks posted during teardown
        // run before the next setup.
        controller.pause().stop().destroy();
        idle();
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    public void drawerListsTheSourcesAndItsItemsAct() {
        ListView drawer = (ListView) home.findViewById(R.id.fragment_navigation_drawer_list);
        assertEquals(Arrays.asList("My music", "Apps", "Support", "About", "Settings"), drawerTitles());

        // Position 0 of the ListView is its header, which drawerTitles leaves out by unwrapping
        // the adapter, so position 1 is My music and 5 is Settings.
        shadowOf(drawer).performItemClick(1);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.activity_home_container) instanceof LibraryDefaultFragment);
        shadowOf(drawer).performItemClick(2);
        // Each click starts one activity, read back before the next click; the Apps item starts an
        // intent with the market scheme.
        assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
        shadowOf(drawer).performItemClick(3);
        assertEquals(SupportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(drawer).performItemClick(4);
        // About starts an intent that carries a web address as its data instead of naming a
        // component.
        assertEquals("http://audio-app.example", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(drawer).performItemClick(5);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerOpensAtAStartUntilTheUserHasClosedIt() {
        // On the activity's first start in a test the drawer shows opened.
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.activity_home_drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Closes without animation, then idles so the activity can record that the user closed it.
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
        // close and open rebuild the activity within one test, so the default shared preferences
        // survive while the player and the recent singleton are reset; the drawer must then come
        // up closed.
        close();
        open();
        assertFalse(((DrawerLayout) home.findViewById(R.id.activity_home_drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void localSourceTabsListTheLibrary() {
        // Row i holds strings expected on tab i + 1, because tab 0 is Recent; entries such as 3:00
        // and 2 tracks are durations and counts that rows show beside titles.
        String[][] pages = {
                { "Play all", "Alpha Song", "Bravo Song", "Charlie Song", "3:00" },
                { "Artist One", "Artist Two" },
                { "Album One", "Album Two", "2 tracks", "1 track" },
                { "Rock" },
                { "Road Mix", "Workout", "3 tracks" },
        };
        for (int page = 0; page < pages.length; page++) {
            // A substring search over the list's toString: a string inside a longer text also
            // passes, for example 2 tracks on a row reading 12 tracks.
            String texts = texts(show(page + 1)).toString();
            for (String expected : pages[page]) {
                assertTrue(expected + " in " + texts, texts.contains(expected));
            }
        }
        // The tab strip's texts in layout order, so both the titles and their order are checked.
        assertEquals(Arrays.asList("Recent", "Tracks", "Artists", "Albums", "Genres", "Playlists"),
                texts(home.findViewById(R.id.fragment_music_source_pager_tabs)));
    }

    @Test
    public void recentShowsWhatIsPlayedWhileItsPageLives() {
        // Empty because open cleared the recent singleton.
        assertEquals(Arrays.asList(), texts(show(0).findViewById(R.id.fragment_recent_activities_list)));
        // Tapping plays Bravo Song; show(0) then lays Recent out again, and that page, still alive
        // in the pager, has refreshed its list with the played track.
        row(show(1).findViewById(R.id.fragment_list_tracks_list), "Bravo Song").performClick();
        idle();
        assertTrue(texts(show(0)).contains("Bravo Song"));
    }

    @Test
    public void rowsPlayAndTheirMenusAct() {
        // The list comes from a page show has measured and laid out; without that, row would find
        // no children.
        ListView tracks = (ListView) show(1).findViewById(R.id.fragment_list_tracks_list);
        row(tracks, "Bravo Song").performClick();
        idle();
        // A row tap both sets the current track and starts playback, and a service is started with
        // the playback state update action.
        assertEquals("Bravo Song", player.getCurrentTrack().getTitle());
        assertTrue(player.isPlaying());
        assertEquals(PlaybackService.ACTION_UPDATE_PLAYBACK_STATE, shadowOf(app).getNextStartedService().getAction());

        show(1); // Recent's refresh laid the screen out at the window's height
        // Play next places Charlie Song right after the current Bravo Song.
        pick(row(tracks, "Charlie Song").findViewById(R.id.row_track_library_overflow_button), "Play next");
        assertEquals("Charlie Song", player.getNextTrack().getTitle());
        // Captured before Add to queue, so the next assertion proves that exactly one track was
        // appended.
        int queued = player.getTrackList().size();
        pick(row(tracks, "Alpha Song").findViewById(R.id.row_track_library_overflow_button), "Add to queue");
        assertEquals(queued + 1, player.getTrackList().size());
        // Add to playlist only shows a dialog fragment, which shown finds in the activity's
        // fragment manager.
        pick(row(tracks, "Alpha Song").findViewById(R.id.row_track_library_overflow_button), "Add to playlist");
        assertNotNull(shown(AddToPlaylistDialog.class));
        pick(row(tracks, "Alpha Song").findViewById(R.id.row_track_library_overflow_button), "Edit tags");
        assertEquals(MetaDataEditionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Albums is tab 3. Play all on Album Two replaces the whole queue with its one track,
        // Charlie Song, rather than appending it.
        ListView albums = (ListView) show(3).findViewById(R.id.fragment_list_albums_list);
        pick(row(albums, "Album Two").findViewById(R.id.row_album_library_overflow_button), "Play all");
        assertEquals(Arrays.asList("Charlie Song"), titles(player.getTrackList()));
        // Open on an album, and a plain tap on artist, genre and playlist rows, each start a
        // detail activity, read back one by one.
        pick(row(albums, "Album One").findViewById(R.id.row_album_library_overflow_button), "Open");
        assertEquals(AlbumActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(show(2).findViewById(R.id.fragment_list_artists_list), "Artist Two").performClick();
        assertEquals(ArtistActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(show(4).findViewById(R.id.fragment_list_genres_list), "Rock").performClick();
        assertEquals(LocalGenreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        View playlists = show(5).findViewById(R.id.fragment_list_playlists_list);
        row(playlists, "Workout").performClick();
        assertEquals(PlaylistActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Delete removes nothing until the confirmation dialog's positive button is pressed.
        pick(row(playlists, "Road Mix").findViewById(R.id.row_playlist_library_overflow_button), "Delete");
        // confirmed, the playlist goes from MediaStore
        ConfirmationDialogFragment confirm = (ConfirmationDialogFragment) shown(ConfirmationDialogFragment.class);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion's posted work before the query below.
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the playlist up by name; zero rows means it was removed from MediaStore.
        // try-with-resources closes the cursor.
        try (android.database.Cursor cursor = app.getContentResolver().query(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                null, android.provider.MediaStore.Audio.Playlists.NAME + "=?", new String[] { "Road Mix" }, null)) {
            assertEquals(0, cursor.getCount());
        }

        // what was played or queued shows, newest first, under Recent
        String recent = texts(show(0)).toString();
        // The newest entry comes first: Album Two, played last, precedes Alpha Song, which
        // precedes Charlie Song; Bravo Song only has to appear.
        assertTrue(recent, recent.indexOf("Album Two") < recent.indexOf("Alpha Song")
                && recent.indexOf("Alpha Song") < recent.indexOf("Charlie Song") && recent.contains("Bravo Song"));
    }

    @Test
    public void playAllStartsFromTheFirstTrackOfTheList() {
        // Starts playback and skips twice, so the current track is the third one; the Play all
        // header must go back to position 0 instead of carrying on from there.
        PlayerSdkSupport.play(player);
        player.skipNext();
        player.skipNext();
        show(1).findViewById(R.id.list_header_play_all).performClick();
        idle();
        assertEquals(player.getTrackList().get(0), player.getCurrentTrack());
    }

    @Test
    public void drawerListsAnotherDeviceWhileDiscoveryFindsIt() throws InterruptedException {
        // The discovered device is listed under the model name, right after My music.
        NsdServiceInfo device = findOtherDevice();
        assertEquals(Arrays.asList("My music", Build.MODEL, "Apps", "Support", "About", "Settings"), drawerTitles());
        // Once the service is lost, the drawer goes back to its five local entries.
        HttpServerServiceTest.loseServer(device);
        assertEquals(Arrays.asList("My music", "Apps", "Support", "About", "Settings"), drawerTitles());
    }

    @Test
    public void anotherDevicesTabsScreensAndSearchListItsMusicAndItsTracksStream() throws InterruptedException {
        findOtherDevice();
        // Position 2 is the discovered device, after the header at 0 and My music at 1.
        shadowOf((ListView) home.findViewById(R.id.fragment_navigation_drawer_list)).performItemClick(2);
        idle();
        // The other device's source has four tabs: tracks, artists, albums and playlists, with no
        // Recent or Genres, so its indices differ from the local ones.
        String[][] pages = { { "Alpha Song", "Bravo Song", "Charlie Song" }, { "Artist One", "Artist Two" },
                { "Album One", "Album Two", "2 tracks" }, { "Road Mix", "Workout", "2 tracks", "3 tracks" } };
        for (int page = 0; page < pages.length; page++) {
            // Copied into an effectively final variable for the lambda below.
            int shown = page;
            List<String> expected = Arrays.asList(pages[page]);
            // Polled because the remote library arrives over HTTP from background threads.
            List<String> texts = await(() -> texts(show(shown)), t -> t.containsAll(expected));
            assertTrue(texts.toString(), texts.containsAll(expected));
        }

        // a tapped track plays from its server's stream
        ListView tracks = (ListView) show(0).findViewById(R.id.fragment_list_tracks_list);
        View bravo = row(tracks, "Bravo Song");
        // The stream address joins the server's API base, the tapped item's id and /stream.
        String stream = HttpServerServiceTest.API + "/track/"
                + ((app.model.Track) tracks.getItemAtPosition(tracks.getPositionForView(bravo))).getId() + "/stream";
        // Registers a 180000 ms duration for that address, so the shadow media player has media
        // info for it when playback starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(stream)), new ShadowMediaPlayer.MediaInfo(180000, 0));
        bravo.performClick();
        idle();
        assertEquals("Bravo Song", player.getCurrentTrack().getTitle());
        assertTrue(player.isPlaying());

        // Each tapped row starts a detail activity, which DetailScreensTest.open builds; its list
        // is then polled until the remote tracks appear.
        row(show(2).findViewById(R.id.fragment_list_albums_list), "Album One").performClick();
        ListView album = (ListView) DetailScreensTest.open(null, AlbumActivity.class).findViewById(R.id.activity_album_list_view);
        assertEquals(Arrays.asList("Alpha Song", "Bravo Song"), await(() -> DetailScreensTest.shown(album), t -> !t.isEmpty()));
        row(show(1).findViewById(R.id.fragment_list_artists_list), "Artist Two").performClick();
        // The artist screen's tracks are read from its adapter instead of its rows.
        AlbumDetailAdapter artist = (AlbumDetailAdapter) ((ListView) DetailScreensTest.open(null, ArtistActivity.class)
                .findViewById(R.id.activity_artist_list_view)).getAdapter();
        assertEquals(Arrays.asList("Charlie Song"), await(() -> titles(artist.getTracks()), t -> !t.isEmpty()));
        row(show(3).findViewById(R.id.fragment_list_playlists_list), "Road Mix").performClick();
        ListView playlist = (ListView) DetailScreensTest.open(null, PlaylistActivity.class).findViewById(R.id.activity_playlist_list_view);
        // Road Mix keeps its order from the server, Charlie Song before Alpha Song.
        assertEquals(Arrays.asList("Charlie Song", "Alpha Song"), await(() -> DetailScreensTest.shown(playlist), t -> !t.isEmpty()));

        // The search runs over every source, so the multi-source result list holds one group per
        // source.
        ListView found = (ListView) SearchAndFoldersTest.search("Charlie").tracksView.getView()
                .findViewById(R.id.view_multi_source_result_presenter_list_view);
        // the local library's group, then the other device's
        assertEquals(Arrays.asList("Charlie Song", "Charlie Song"), await(() -> DetailScreensTest.shown(found), t -> t.size() > 1));
    }

    /** This phone's library made visible, and discovery finding its server as another device. */
    private NsdServiceInfo findOtherDevice() throws InterruptedException {
        server = HttpServerServiceTest.startServer();
        App.getInstance().startDiscovery(5000);
        NsdServiceInfo device = HttpServerServiceTest.findServer();
        // The drawer has five local entries, so more than five means the device row has reached
        // it.
        await(this::drawerTitles, t -> t.size() > 5);
        return device;
    }

    private List<String> drawerTitles() {
        // Unwraps the HeaderViewListAdapter so the header is not counted; each remaining item is a
        // DrawerItem.
        ListAdapter items = ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.fragment_navigation_drawer_list)).getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((DrawerItem) items.getItem(i)).getTitle());
        }
        return titles;
    }

    /** What this gives once the other device's answers have reached the screen (5 s at most). */
    private static <T> T await(Supplier<T> screen, Predicate<T> arrived) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep, about 5 seconds. A real sleep is needed because the
        // answers come from threads outside the main looper; idle then runs what they posted.
        T shown = screen.get();
        for (int i = 0; i < 100 && !arrived.test(shown); i++) {
            Thread.sleep(50);
            idle();
            shown = screen.get();
        }
        // Returns the last value even if arrived never held, so the caller's assertion shows what
        // the screen did contain.
        return shown;
    }

    @Test
    public void ratingPopupAfterItsTimeHighStarsOpenTheStoreLowOnesTheSupportMail() {
        // Five stars lead to the store page of this package.
        rate(5);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // Clearing the preferences resets the popup's saved state and time, so the second rate
        // call starts over.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        rate(2);
        assertEquals(SupportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks a page of the player panel, and again once the popup's time has passed; rates. */
    private void rate(float stars) {
        // The first tap on the equalizer action must not show the popup yet.
        home.findViewById(R.id.launcher_action_equalizer).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // the popup's 5 minutes pass (the strategy reads System.currentTimeMillis, which the clock doesn't move)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("ElapsedTimeRatingStrategy.Key.DEFAULT_KEY_LAST_TIME",
                System.currentTimeMillis() - Duration.ofMinutes(6).toMillis()).commit();
        // The saved time was moved 6 minutes back, past the 5-minute wait, so this second tap
        // brings up the popup.
        home.findViewById(R.id.launcher_action_equalizer).performClick();
        idle();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) popup.findViewById(R.id.rating_bar)).setRating(stars);
        // The value set on the rating bar just before decides between store and support.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Clears the latest dialog so the next rate call's null check holds.
        ShadowDialog.reset();
    }

    /** Shows a tab as a swipe to it does; returns its page. */
    private View show(int page) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.fragment_music_source_view_pager);
        // false switches without smooth scrolling; idle lets the pager attach the page.
        pager.setCurrentItem(page, false);
        idle();
        // instantiateItem gives the fragment for that position, and finishUpdate completes the
        // adapter's pending update so its view can be read.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        pager.getAdapter().finishUpdate(pager);
        View view = fragment.getView();
        // A layout at exactly 1080 by 4000 pixels makes the ListView create child rows for every
        // item that fits, and row searches those; a shorter height could leave rows unbuilt.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** The list's row showing this text. */
    private static View row(View list, String text) {
        // Searches only rows created by layout, not the adapter's items, so show must run first.
        AbsListView rows = (AbsListView) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        // Fails listing every text in the list, to show what was there.
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Opens the overflow menu and taps the entry with this title. */
    static void pick(View overflow, String title) {
        // The overflow menu opens in its own window, outside the activity's view tree.
        overflow.performClick();
        idle();
        // WindowManagerGlobal's private mViews holds each window's root view; the last one is the
        // popup just opened, and its ListView carries the entries.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItem, and titles must match exactly.
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                // Clicks by position, with no row view passed.
                menu.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    /**
     * Returns the first fragment of the given class in the support fragment manager, or null when
     * none is there.
     */
    private Fragment shown(Class<?> dialog) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (dialog.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Depth first, each view before its children, so the first match in layout order wins; null
     * when nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects each TextView's text depth first in child order, subclasses such as buttons
     * included; other leaf views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Titles in list order, for whole-list comparisons.
     */
    private static List<String> titles(List<app.model.Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (app.model.Track track : tracks) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    /**
     * Runs every task queued on the main looper, where clicks, fragment commits and results from
     * other threads post their work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

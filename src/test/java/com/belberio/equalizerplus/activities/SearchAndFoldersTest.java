/*
 * Drives the search screen, its full list for one category, and the folder browser under
 * Robolectric, each test with a new player from PlayerSdkSupport. search builds a SearchActivity,
 * types the query and fires the keyboard's search action, then idles; HomeActivityTest reuses it
 * for a search across devices. The first test adds OtherDevice to App's list of sources by
 * reflection to get a second result group. The folder test creates files under the shadow external
 * storage, registers media and tag data for one of them, and works the list through names and tap.
 */
package com.belberio.equalizerplus.activities;

import static com.belberio.equalizerplus.activities.DetailScreensTest.menu;
import static com.belberio.equalizerplus.activities.DetailScreensTest.open;
import static com.belberio.equalizerplus.activities.DetailScreensTest.shown;
import static com.belberio.equalizerplus.activities.DetailScreensTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belberio.equalizerplus.model.TrackItem;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.App;
import app.model.AsyncResult;
import app.model.Track;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

/**
 * The search screen over every source, the full list of one category that its "more" opens, and
 * the folder browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndFoldersTest {

    /**
     * Read by the folder test for the current track and the queue.
     */
    private PlayerManager player;

    @Before
    public void start() {
        player = PlayerSdkSupport.start();
    }

    /** A second device's library: five tracks named after the query, whatever it is. */
    private static class OtherDevice extends AsyncResult {
        OtherDevice() {
            super(100);
        }

        @Override
        public MusicSourceResult<Track> searchTracks(String query, int offset) {
            // Ignores offset and returns these five each time: the query plus 1 to 5 as the first
            // two TrackItem values, so a search for Song yields Song 1 to Song 5, with a total
            // count of 5.
            List<Track> tracks = new ArrayList<>();
            for (int i = 1; i <= 5; i++) {
                tracks.add(new TrackItem(query + " " + i, query + " " + i, "Other", null, null, "1000"));
            }
            MusicSourceResult<Track> result = new MusicSourceResult<>();
            result.setItems(tracks);
            result.setId(query);
            result.setTotalCount(5);
            return result;
        }
    }

    private static List<String> rows(View page) {
        // The single-source result list of a category page.
        return shown((ListView) page.findViewById(R.id.view_single_source_result_presenter_list_view));
    }

    static SearchActivity search(String query) {
        // A new screen on each call, taken through setup.
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = (EditText) screen.findViewById(R.id.activity_search_toolbar_edit_text_search);
        field.setText(query);
        // Sends the keyboard's search action to the field, as pressing search on the keyboard
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // PlayerSdkSupport.idle runs the pending work before the caller reads the screen.
        PlayerSdkSupport.idle();
        return screen;
    }

    @Test
    public void searchListsEachSourceInFourTabsAndMoreOpensOneCategoryInFull() {
        SearchActivity screen = search("Charlie");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_search_view_pager);
        // Four category tabs, tracks first.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Tracks", pager.getAdapter().getPageTitle(0).toString());
        // Only the local library answers, so Charlie Song is the lone track; no album matches, so
        // the albums tab shows its no-results view.
        assertEquals(Arrays.asList("Charlie Song"), rows(screen.tracksView.getView()));
        assertEquals(View.VISIBLE, screen.albumsView.getView()
                .findViewById(R.id.view_single_source_result_presenter_no_results).getVisibility());

        // The added source stays in App's list for the rest of this test, so the next search gets
        // two groups.
        ReflectionHelpers.<List<AsyncResult>>getField(App.getInstance(), "sources").add(new OtherDevice());
        screen = search("Song");
        ListView tracks = (ListView) screen.tracksView.getView().findViewById(R.id.view_multi_source_result_presenter_list_view);
        // each source's group: its name, then at most three of its tracks
        assertEquals(Arrays.asList("Alpha Song", "Bravo Song", "Charlie Song", "Song 1", "Song 2", "Song 3"), shown(tracks));
        // Position 4 follows the local group's name at 0 and its three tracks at 1 to 3, so it is
        // the other device's group row.
        View otherGroup = tracks.getAdapter().getView(4, null, tracks);
        // The local group, whose three matches all show, keeps its more button invisible.
        assertEquals(View.INVISIBLE, tracks.getAdapter().getView(0, null, tracks)
                .findViewById(R.id.row_multi_source_search_result_btn_more).getVisibility());
        // The other group has five results but shows three; its more button leads to all of them.
        otherGroup.findViewById(R.id.row_multi_source_search_result_btn_more).performClick();
        // The tap started SearchDetailActivity, which DetailScreensTest.open builds.
        SearchDetailActivity detail = open(screen, SearchDetailActivity.class);
        ListView all = (ListView) detail.findViewById(R.id.fragment_list_tracks_list);
        assertEquals(Arrays.asList("Song 1", "Song 2", "Song 3", "Song 4", "Song 5"), shown(all));
    }

    @Test
    public void foldersAreBrowsedTheLastOneIsKeptAndAFilePlays() throws IOException {
        // mkdirs and createNewFile return true only when they create something, so these asserts
        // also catch files left in place.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(new File(music, "Live").mkdirs());
        File song = new File(music, "Live/encore.mp3");
        assertTrue(song.createNewFile());
        // A non-audio file beside Live; the Music listing below holds only Live, so it is left
        // out.
        new File(music, "notes.txt").createNewFile();
        // Media info under the file's URI with a 60000 ms duration, so the shadow player can open
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                android.net.Uri.parse(song.toURI().toString())), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // a file outside the library, tagged
        DataSource file = DataSource.toDataSource(song.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_TITLE, "Outside Take");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Street Band");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Live Tapes");

        // The browser starts at the root, where Music is listed.
        FolderNavigationActivity screen = Robolectric.buildActivity(FolderNavigationActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.activity_folder_navigation_list_view);
        tap(list, "Music");
        assertEquals(Arrays.asList("Live"), names(list));
        tap(list, "Live");
        // The title shows the opened folder's name, and its path is saved under the last directory
        // key.
        assertEquals("Live", ((TextView) screen.findViewById(R.id.activity_folder_navigation_title)).getText().toString());
        assertEquals(new File(music, "Live").getPath(), PreferenceManager.getDefaultSharedPreferences(screen)
                .getString("FolderNavigationActivity.Keys.KEY_LAST_DIRECTORY_LOADED_PATH", null));

        // the next visit opens the last folder; a tap plays its file, shown by its tags
        screen = Robolectric.buildActivity(FolderNavigationActivity.class).setup().get();
        // The new screen reads that key and starts inside Live.
        list = (ListView) screen.findViewById(R.id.activity_folder_navigation_list_view);
        assertEquals(Arrays.asList("encore.mp3"), names(list));
        tap(list, "encore.mp3");
        // The track's id is the file's URI string, not a library id.
        assertEquals(song.toURI().toString(), player.getCurrentTrack().getId());
        assertEquals(Arrays.asList("Outside Take", "Street Band", "Live Tapes"), Arrays.asList(player.getCurrentTrack().getTitle(),
                player.getCurrentTrack().getArtistName(), player.getCurrentTrack().getAlbumName()));
        assertTrue(player.isPlaying());
        // play all: the folder's files replace the library's tracks
        PlayerSdkSupport.play(player);
        // the file queued again moves instead of doubling
        int queued = player.getTrackList().size();
        // Adds twice through the first row's overflow menu; the size check below counts one.
        for (int i = 0; i < 2; i++) {
            HomeActivityTest.pick(list.getChildAt(0).findViewById(R.id.row_audio_file_overflow), "Add to queue");
        }
        assertEquals(queued + 1, player.getTrackList().size());
        // Play all from the screen's menu queues the folder's files, here only encore.mp3, shown
        // by its title.
        menu(screen, R.id.menu_folder_navigation_activity_play_all);
        assertEquals(Arrays.asList("Outside Take"), titles(player.getTrackList()));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a File, so these are bare names, not paths.
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Taps the row of the file or folder with this name. */
    private static void tap(ListView list, String name) {
        // getView with no recycled view builds a fresh row, and the click goes to that row's own
        // listener, not the ListView's item click; idle then lets navigation or playback finish.
        int position = names(list).indexOf(name);
        list.getAdapter().getView(position, null, list).performClick();
        PlayerSdkSupport.idle();
    }
}

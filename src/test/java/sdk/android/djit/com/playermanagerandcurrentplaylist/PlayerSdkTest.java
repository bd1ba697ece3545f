/*
 * Drives the player SDK's PlayerManager as the app does, over the library that PlayerSdkSupport
 * installs and loads before each test. Each action that plays, skips or seeks is followed by
 * idle(), which runs the main looper's pending work before any state is checked. The last test
 * stops the service and restarts the process to check what the new player restores.
 */
package sdk.android.djit.com.playermanagerandcurrentplaylist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.model.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport.idle;

/**
 * A list played through the player SDK: play, pause, next, previous, seek, shuffle, repeat,
 * queue edits, and the state kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerSdkTest {

    private PlayerManager player;
    private List<Track> tracks;

    /**
     * Each test starts from a fresh process, so no queue, mode or player carries over from an
     * earlier test; tracks is read after the source has loaded, in the source's order.
     */
    @Before
    public void start() {
        player = PlayerSdkSupport.start();
        tracks = PlayerSdkSupport.tracks();
    }

    @Test
    public void playsAListWithItsControls() {
        PlayerSdkSupport.play(player);
        assertTrue(player.isPlaying());
        assertEquals(tracks.get(0).getTitle(), player.getCurrentTrack().getTitle());

        player.pause();
        assertFalse(player.isPlaying());
        player.startCurrentTrack();
        idle();
        assertTrue(player.isPlaying());

        player.seekTo(60000);
        idle();
        assertEquals(60000, player.getCurrentPosition());

        // next; previous from 60 s restarts the track, then goes back
        player.skipNext();
        idle();
        assertEquals(tracks.get(1).getTitle(), player.getCurrentTrack().getTitle());
        assertTrue(player.isPlaying());
        player.skipPrevious();
        idle();
        assertEquals(tracks.get(0).getTitle(), player.getCurrentTrack().getTitle());

        // Turning shuffle on must leave track 0 current.
        player.toggleShuffle();
        assertTrue(player.isShuffleEnabled());
        assertEquals(tracks.get(0).getTitle(), player.getCurrentTrack().getTitle());
        player.toggleShuffle();
        assertFalse(player.isShuffleEnabled());
    }

    @Test
    public void repeatModesAtTheEndOfTheList() {
        // With two tracks, the first skipNext reaches track 1 and the second runs past the end.
        player.replaceTrackList(tracks.subList(0, 2));
        player.startCurrentTrack();
        idle();
        player.skipNext();
        idle();
        // repeat off: past the last track the player stops
        player.skipNext();
        idle();
        assertFalse(player.isPlaying());

        // toggleRepeat cycles 0, 1, 2, 0: mode 1 wraps from the end to track 0, and mode 2 keeps
        // track 0 on skipNext.
        player.toggleRepeat();
        assertEquals(1, player.getPlayOrderMode());
        player.skipNext();
        idle();
        assertEquals(tracks.get(0).getTitle(), player.getCurrentTrack().getTitle());

        player.toggleRepeat();
        assertEquals(2, player.getPlayOrderMode());
        player.skipNext();
        idle();
        assertEquals(tracks.get(0).getTitle(), player.getCurrentTrack().getTitle());
        player.toggleRepeat();
        assertEquals(0, player.getPlayOrderMode());
    }

    @Test
    public void movingATrackAcrossTheCurrentOneKeepsItPlaying() {
        PlayerSdkSupport.play(player);
        player.skipNext();
        idle();
        // Track 0 moves past the playing track 1 to index 2, so track 1 is still current and now
        // sits at index 0.
        player.moveTrack(0, 2);
        assertEquals(tracks.get(1).getTitle(), player.getCurrentTrack().getTitle());
        assertEquals(0, player.getCurrentIndex());
    }

    @Test
    public void queueEditsAndStateKeptForTheNextStart() {
        PlayerSdkSupport.play(player);
        Track last = tracks.get(tracks.size() - 1);
        player.removeTrack(last);
        // enqueueTrack puts the track just after the playing t0, giving t0, last, t1, ...;
        // moveTrack(2, size-1) then sends t1 to the end.
        player.enqueueTrack(last);
        player.moveTrack(2, tracks.size() - 1);
        List<Track> queue = player.getTrackList();
        assertEquals(last.getTitle(), queue.get(1).getTitle());
        assertEquals(tracks.get(1).getTitle(), queue.get(tracks.size() - 1).getTitle());

        // skipNext makes the enqueued track current, and restart() must restore it along with the
        // whole edited queue.
        player.skipNext();
        idle();
        player.stopService();

        PlayerManager next = PlayerSdkSupport.restart();
        assertEquals(tracks.size(), next.getTrackList().size());
        assertEquals(last.getTitle(), next.getCurrentTrack().getTitle());
        assertEquals(tracks.get(1).getTitle(), next.getTrackList().get(tracks.size() - 1).getTitle());
    }
}

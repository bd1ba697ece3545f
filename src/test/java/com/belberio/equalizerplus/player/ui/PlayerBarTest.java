/*
 * Robolectric tests for the player bar. Each test installs TestMusicLibrary and starts the main
 * screen through its own AppStart, which is stopped afterwards. One test clicks the bar's play,
 * next, previous, shuffle and repeat buttons and drags its progress bar, checking PlayerManager
 * and the MediaPlayer shadow after each step. The other unlocks the fade product, turns fade on
 * from the equalizer page and moves the main looper clock to the end of the track to watch the
 * crossfade. The private helpers read the current MediaPlayer, assert the playing title and build
 * touch events, while Listener gives empty callbacks so a test overrides only the one it waits on.
 */
package com.belberio.equalizerplus.player.ui;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.library.LibraryUser;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.main.ui.MainViewAdapter;
import com.belberio.equalizerplus.player.EnumRepetition;
import com.belberio.equalizerplus.player.IPlayerListener;
import com.belberio.equalizerplus.player.Player;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.store.product.ProductManager;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.belberio.equalizerplus.library.LibraryUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player bar of the main screen, on the tracks of TestMusicLibrary (Alpha, Bravo, Charlie).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerBarTest {

    private final AppStart app = new AppStart();
    private MainActivity main;

    @Before
    public void start() {
        TestMusicLibrary.install();
        main = TestMusicLibrary.start(app);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void buttonsDriveThePlayer() {
        LibraryUser.play(main, "Alpha Song");
        ToggleButton play = (ToggleButton) main.findViewById(R.id.buttonPlayerPlayPause);
        // LibraryUser.play starts Alpha Song, so the toggle starts checked, and each click flips
        // playback.
        assertTrue(play.isChecked());

        play.performClick();
        assertFalse(mediaPlayer().isPlaying());
        play.performClick();
        assertTrue(mediaPlayer().isPlaying());

        main.findViewById(R.id.buttonPlayerNext).performClick();
        // Next and previous are each followed by idle() before the title and playback state are
        // checked.
        idle();
        assertPlaying("Bravo Song");
        main.findViewById(R.id.buttonPlayerPrevious).performClick();
        idle();
        assertPlaying("Alpha Song");

        main.findViewById(R.id.buttonPlayerShuffle).performClick();
        assertTrue(PlayerManager.getInstance().getShuffle());

        View repeat = main.findViewById(R.id.buttonPlayerRepeat);
        // Repeat cycles through none, one and list and back to none, so three clicks return to the
        // starting value.
        repeat.performClick();
        assertEquals(EnumRepetition.one, PlayerManager.getInstance().getRepetition());
        repeat.performClick();
        assertEquals(EnumRepetition.list, PlayerManager.getInstance().getRepetition());
        repeat.performClick();
        assertEquals(EnumRepetition.none, PlayerManager.getInstance().getRepetition());

        // the user drags the progress bar to its middle: the track goes there
        SeekBar seek = (SeekBar) main.findViewById(R.id.seekBarPlayerProgress);
        // Dragging to 0.5 of the bar should land near the middle of the track; the check allows
        // DURATION_MS / 20, which is 5% of the track, either way.
        drag(seek, 0.5f);
        idle();
        int position = mediaPlayer().getCurrentPosition();
        assertTrue("position " + position, Math.abs(position - TestMusicLibrary.DURATION_MS / 2) < TestMusicLibrary.DURATION_MS / 20);
    }

    @Test
    public void withFadeOnTheNextTrackCrossfades() throws Exception {
        // Fade is a product that has to be unlocked before its button on the equalizer page turns
        // fade on.
        ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductFade, "buy");
        ((ViewPager) main.findViewById(R.id.activityMainPager)).setCurrentItem(MainViewAdapter.FRAGMENT_EQUALIZER);
        idle();
        main.findViewById(R.id.buttonEqualizerFade).performClick();
        assertTrue(PlayerManager.getInstance().isFadeActivated());

        LibraryUser.play(main, "Alpha Song");
        MediaPlayer alpha = mediaPlayer();
        // The latch opens on the first onLoadMusic after registration, which is when the next
        // track loads.
        final CountDownLatch changed = new CountDownLatch(1);
        PlayerManager.getInstance().register(new Listener() {
            public void onLoadMusic(String title, String artist, boolean isPlaying) {
                changed.countDown();
            }
        });

        // 2 s before the end (fade window 3.5 s to 0.5 s): the next track starts, both at part volume
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(TestMusicLibrary.DURATION_MS - 2000 - alpha.getCurrentPosition()));
        // The clock jump above is DURATION_MS - 2000 minus the current position, so it lands 2 s
        // before the end wherever playback stood. This loop polls every 20 ms, up to 250 times
        // (about 5 s of real time), until Alpha's left volume leaves 0.5.
        for (int i = 0; i < 250 && shadowOf(alpha).getLeftVolume() == 0.5f; i++) {
            Thread.sleep(20);
        }
        float fading = shadowOf(alpha).getLeftVolume();
        // Mid-fade, the old track must be strictly between silence and its full 0.5, with both
        // bounds excluded.
        assertTrue("volume " + fading, fading > 0f && fading < 0.5f);

        // the fade ends: the next track takes over at full volume
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Another 1.6 s puts the clock 0.4 s before the end, past the fade window's 0.5 s end, so
        // the next track must load; the latch waits up to 10 s of real time.
        assertTrue(changed.await(10, TimeUnit.SECONDS));
        idle();
        assertPlaying("Bravo Song");
        // The new track plays at the normal 0.5, not at a fade level.
        assertEquals(0.5f, shadowOf(mediaPlayer()).getLeftVolume(), 0.001f);
        assertEquals("Bravo Song", ((TextView) main.findViewById(R.id.textViewPlayerTitle)).getText().toString());
    }

    private static MediaPlayer mediaPlayer() {
        return PlayerManager.getInstance().getPlayer().getMediaPlayer();
    }

    private static void assertPlaying(String title) {
        Player player = PlayerManager.getInstance().getPlayer();
        assertEquals(title, player.getMusic().getTitle());
        assertTrue(player.getMediaPlayer().isPlaying());
    }

    /** A finger put on the bar at a fraction of its track and lifted. */
    private static void drag(SeekBar seek, float fraction) {
        // The touch x is the fraction of the track between the paddings; for example, a width of
        // 200 with padding 10 on each side and a fraction of 0.5 gives 10 + 0.5 * 180 = 100.
        float x = seek.getPaddingLeft() + fraction * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        float y = seek.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 10 ms later at the same point, with no move between them,
        // tap the bar at that position.
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Listener is abstract so the anonymous subclass in the fade test only has to write
     * onLoadMusic; the callbacks defined here do nothing.
     */
    private abstract static class Listener implements IPlayerListener {
        public void onPauseMusic() {
        }

        public void onPlayMusic() {
        }

        public void onProgressUpdate(Player player) {
        }
    }
}

/*
 * Checks that media-button presses and audio-focus changes act on the player while Alpha Song
 * plays. Setup installs the library, starts the app and taps Alpha Song in the titles list, which
 * loads the whole titles list into the player. One test finds the pending broadcast registered for
 * MusicIntentReceiver and sends key events through it. The other calls the listener of the last
 * audio-focus request directly and reads the media player's volume.
 */
package com.belberio.equalizerplus.lockscreen;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.library.LibraryUser;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static com.belberio.equalizerplus.library.LibraryUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lock screen and media buttons: RemoteControl takes the audio focus when the player plays and
 * hands the media-button presses to MusicIntentReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    private final AppStart app = new AppStart();
    private MainActivity main;
    private Context context;

    @Before
    public void start() {
        TestMusicLibrary.install();
        main = TestMusicLibrary.start(app);
        context = RuntimeEnvironment.getApplication();
        // Playing from the titles list gives the player Alpha, Bravo and Charlie in that order, so
        // next from Alpha is Bravo.
        LibraryUser.play(main, "Alpha Song");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void mediaKeysActOnThePlayer() throws Exception {
        // the lock screen's buttons send the intent RemoteControl gave it, to MusicIntentReceiver
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(context, MusicIntentReceiver.class));
        // FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, so a
        // non-null result shows one was registered for this action and component.
        PendingIntent lockScreen = PendingIntent.getBroadcast(context, 0, button, PendingIntent.FLAG_NO_CREATE);
        assertNotNull("no remote control for the lock screen", lockScreen);

        // The first play/pause pauses the playing track; the second resumes it.
        press(lockScreen, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(PlayerManager.getInstance().isPlaying());
        press(lockScreen, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(PlayerManager.getInstance().isPlaying());
        press(lockScreen, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Bravo Song", PlayerManager.getInstance().getPlayer().getMusic().getTitle());
        // Previous returns to Alpha Song and leaves the player playing.
        press(lockScreen, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Alpha Song", PlayerManager.getInstance().getPlayer().getMusic().getTitle());
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void losingTheAudioFocusPausesAndDucking() {
        // The listener of the most recent audio-focus request made through AudioManager, that is,
        // the one taken when playback started.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;

        // another app ducks us: low volume, then back to normal when the focus comes back
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(PlayerManager.DUCK_VOLUME, volume(), 0.001f);
        assertTrue(PlayerManager.getInstance().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // After the focus comes back, the left volume is expected to be 0.5 again.
        assertEquals(0.5f, volume(), 0.001f);

        // another app takes the focus: the player pauses
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    private static float volume() {
        // The shadow records the last volume set; only the left channel is read.
        return shadowOf(PlayerManager.getInstance().getPlayer().getMediaPlayer()).getLeftVolume();
    }

    private void press(PendingIntent lockScreen, int key) throws PendingIntent.CanceledException {
        // Each press sends a key down, then a key up, idling after each so the receiver runs. The
        // key event rides as an extra that send merges into the registered intent.
        lockScreen.send(context, 0, new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        idle();
        lockScreen.send(context, 0, new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key)));
        idle();
    }
}

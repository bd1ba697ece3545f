/*
 * Robolectric tests for muting during phone calls. Each test installs TestMusicLibrary, starts the
 * main screen through its own AppStart and stops it afterwards. It then plays Alpha Song and reads
 * the left volume of the player's MediaPlayer shadow. The first test drives the call states
 * through ringing, off-hook and idle; the second calls PlayerManager's mute and unmute directly to
 * show that mutes with different reasons stack.
 */
package com.belberio.equalizerplus.phonestate;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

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
import org.robolectric.shadows.ShadowTelephonyManager;


import static com.belberio.equalizerplus.library.LibraryUser.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone call silences the player: CallReceiver, on PHONE_STATE, follows the call state.
 */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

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
    public void ringingMutesAndIdleUnmutes() {
        // Playback must already be running before the call, because the test checks that the track
        // keeps playing while silent.
        LibraryUser.play(main, "Alpha Song");
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        // The ringing state is sent both as a PHONE_STATE broadcast and through the telephony
        // shadow's call state, each followed by idle(), before the volume is read.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "0123456789");
        idle();
        // Ringing sets the volume to 0 but does not pause, so the track is still playing.
        assertEquals(0f, volume(), 0f);
        assertTrue(PlayerManager.getInstance().isPlaying());

        // answered: still silent; hung up: back
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0123456789");
        idle();
        assertEquals(0f, volume(), 0f);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle();
        // 0.5 is the volume outside any mute, the same value the second test expects after its
        // last unmute; the 0.001 tolerance allows for float rounding.
        assertEquals(0.5f, volume(), 0.001f);
    }

    @Test
    public void aCallEndingKeepsTheVideoMute() {
        LibraryUser.play(main, "Alpha Song");
        PlayerManager player = PlayerManager.getInstance();
        player.mute(PlayerManager.MUTE_VIDEO);
        player.mute(PlayerManager.MUTE_CALL);
        player.unmute(PlayerManager.MUTE_CALL);
        // Removing the call mute alone leaves the volume at 0 while the video mute holds; the
        // volume returns to 0.5 only once both reasons are removed.
        assertEquals(0f, volume(), 0f);
        player.unmute(PlayerManager.MUTE_VIDEO);
        assertEquals(0.5f, volume(), 0.001f);
    }

    private static float volume() {
        // Only the left channel volume is checked, from the shadow of the MediaPlayer that the
        // current Player holds.
        return shadowOf(PlayerManager.getInstance().getPlayer().getMediaPlayer()).getLeftVolume();
    }
}

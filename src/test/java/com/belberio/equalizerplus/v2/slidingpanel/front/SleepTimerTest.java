/*
 * Exercises the sleep timer page with a fresh SleepTimer singleton and the player SDK playing. The
 * page is shown in an activity, and the test checks the +5 button, the keypad dialog that the time
 * label opens under a tag, and the pause when the set time runs out on the main looper's clock.
 * The page, its dialog, its switch and the test all read the one timer from getInstance().
 */
package com.belberio.equalizerplus.v2.slidingpanel.front;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer.SleepTimer;
import com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer.SleepTimerDialogFragment;
import com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer.SleepTimerView;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sleep timer page: +5 min adds five minutes, and a time set on its keypad pauses the playing
 * track when it runs out.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Test
    public void addsFiveMinutesAndATimeSetOnTheKeypadPausesPlaybackWhenItRunsOut() {
        PlayerManager player = PlayerSdkSupport.play(PlayerSdkSupport.start());
        // Nulling the static instance makes getInstance() build a new timer, so the 01:00:00 start
        // does not carry state from earlier tests.
        ReflectionHelpers.setStaticField(SleepTimer.class, "instance", null);
        SleepTimer timer = SleepTimer.getInstance();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        SleepTimerView page = new SleepTimerView(activity);
        activity.setContentView(page);
        PlayerSdkSupport.idle();
        TextView label = page.findViewById(R.id.view_sleep_timer_time_label);
        assertEquals("01:00:00", label.getText().toString());
        page.findViewById(R.id.view_sleep_timer_time_add).performClick();
        // 65 * 60000 = 3,900,000 ms, the hour plus five minutes.
        assertEquals(65 * 60000, timer.getRemainingMs());
        assertEquals("01:05:00", label.getText().toString());

        label.performClick();
        PlayerSdkSupport.idle();
        Dialog dialog = ((SleepTimerDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SleepTimerPage.TAG_DIALOG_TIME_PICKER")).getDialog();
        TextView time = dialog.findViewById(R.id.dialog_sleep_timer_time_picker_text_view);
        assertEquals("01:05:00", time.getText().toString());
        // Five presses on clear, then the digits below, give the ten-second time checked next.
        for (int i = 0; i < 5; i++) {
            dialog.findViewById(R.id.dialog_sleep_timer_time_picker_clear).performClick();
        }
        // Digits enter from the right: 1 then 0 reads 00:00:10, ten seconds.
        dialog.findViewById(R.id.dialog_sleep_timer_time_picker_1).performClick();
        dialog.findViewById(R.id.dialog_sleep_timer_time_picker_0).performClick();
        assertEquals("00:00:10", time.getText().toString());
        dialog.findViewById(R.id.dialog_sleep_timer_time_picker_validation).performClick();
        PlayerSdkSupport.idle();
        assertTrue(timer.isRunning());
        assertFalse(player.isShuffleEnabled());
        assertFalse(dialog.isShowing());
        SwitchCompat onOff = page.findViewById(R.id.view_sleep_timer_switch_compat);
        assertTrue(onOff.isChecked());

        // After 6 of the 10 seconds the track still plays and 4000 ms remain, give or take 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(player.isPlaying());
        assertEquals(4000, timer.getRemainingMs(), 1000);
        // Five more seconds pass the end, so the timer stops, playback pauses and the switch turns
        // itself off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(timer.isRunning());
        assertFalse(player.isPlaying());
        assertFalse(onOff.isChecked());
    }
}

/*
 * Checks the equalizer page end to end with the RangedEqualizer shadow, whose band range of
 * -1500..1500 millibels makes the levels visible. One slider move must reach the playing session's
 * Equalizer and show in the page's label. The level must also be stored. After the app is stopped
 * and started again, it must come back both on the slider and on a new session.
 */
package com.belberio.equalizerplus.effects.equalizer.ui;

import android.media.audiofx.Equalizer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.effects.equalizer.EqualizerManager;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.main.ui.MainViewAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The equalizer page: its sliders set the bands of the playing session's Equalizer, and the
 * levels stay after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectsTestSupport.RangedEqualizer.class)
public class EqualizerPageTest {

    private AppStart app = new AppStart();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void sliderSetsBandOfPlayingSessionAndIsKeptAfterRestart() throws Exception {
        TestMusicLibrary.addTrack();
        MainActivity main = app.start();
        EffectsTestSupport.playLibrary(main);
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_EQUALIZER);

        SeekBar third = (SeekBar) main.findViewById(R.id.seekBarEqualizerThree);
        // Three quarters of the slider sets the third band, index 2, to level 0.75, which is 750
        // millibels.
        third.setProgress(third.getMax() * 3 / 4);

        Equalizer equalizer = EffectsTestSupport.playingEqualizer();
        // 0.75 of -1500..1500
        assertEquals(750, equalizer.getBandLevel((short) 2));
        // Untouched bands keep the default level 0.5, which maps to 0 millibels, the middle of the
        // range.
        assertEquals(0, equalizer.getBandLevel((short) 0));
        // The label shows the level as a percentage, so 0.75 is shown as "75".
        assertEquals("75", ((TextView) main.findViewById(R.id.textViewEqualizerThree)).getText().toString());

        app.stop();
        // A fresh AppStart after stop reads back what the first run stored.
        app = new AppStart();
        main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_EQUALIZER);

        // Before any track plays, the stored level is already loaded into the manager and onto the
        // slider.
        assertEquals(0.75f, ((EqualizerManager) EffectsManager.getInstance().getEffect(2)).getLevel(2), 0.001f);
        third = (SeekBar) main.findViewById(R.id.seekBarEqualizerThree);
        assertEquals(third.getMax() * 3 / 4, third.getProgress());
        // Playing again creates a new session Equalizer, which takes the stored band level.
        EffectsTestSupport.playLibrary(main);
        assertEquals(750, EffectsTestSupport.playingEqualizer().getBandLevel((short) 2));
    }
}

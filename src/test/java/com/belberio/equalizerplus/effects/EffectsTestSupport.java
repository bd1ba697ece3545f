package com.belberio.equalizerplus.effects;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.Library;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.player.PlayerManager;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Optional;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the effect tests share: the app playing the phone's library, its main screen's pages, and
 * the audio effects the app put on the playing session.
 */
public class EffectsTestSupport {

    /**
     * Equalizer whose device range is -1500..1500 millibels (Robolectric's gives 0..0), so the
     * levels the app sets can be told apart. Tests name it in @Config(shadows = ...).
     */
    @Implements(Equalizer.class)
    public static class RangedEqualizer extends ShadowEqualizer {
        private static final ByteBuffer LEVEL_RANGE = ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE));

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (LEVEL_RANGE.equals(parameter)) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                        AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    /**
     * Plays the library's tracks as the library screen does when a track is picked.
     */
    public static void playLibrary(MainActivity main) throws InterruptedException {
        for (int i = 0; i < 200 && Library.getInstance().getMusicsForPlayer().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PlayerManager.getInstance().loadCurrentList(main, Library.getInstance().getMusicsForPlayer(), 0, 0, 0, false, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The effect the app put on the playing session: the current instance of its manager
     * (EqualizerManager's "equalizers", BassboostManager's "bassboosts"). Robolectric's
     * AudioEffect doesn't tell its session, so it is read where the app keeps it.
     */
    public static <T extends AudioEffect> T appEffect(int effect, String field) {
        AudioEffect[] effects = ReflectionHelpers.getField(EffectsManager.getInstance().getEffect(effect), field);
        return (T) effects[0];
    }

    public static Equalizer playingEqualizer() {
        return appEffect(EffectsManager.EFFECT_EQUALIZER, "equalizers");
    }

    public static BassBoost playingBassBoost() {
        return appEffect(EffectsManager.EFFECT_BASSBOOST, "bassboosts");
    }

    /** Shows a page of the main screen, as a swipe or a tab does. */
    public static void showPage(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.activityMainPager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package sdk.android.djit.com.playermanagerandcurrentplaylist;

import android.app.Application;
import android.os.Looper;

import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplus.model.ProductManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.model.App;
import app.model.AsyncResult;
import app.model.Track;

import static org.robolectric.Shadows.shadowOf;

/**
 * The later version's player as a start of its process sets it up: the phone's library
 * (TestMusicLibrary) loaded by the local music source, then the player SDK's PlayerManager.
 */
public class PlayerSdkSupport {

    /** A new process: no player, source manager or preset store from an earlier test. */
    public static PlayerManager start() {
        for (Class<?> singleton : new Class<?>[] { PlayerManager.class, App.class, EqualizerManagerHolder.class, ProductManager.class }) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        TestMusicLibrary.install();
        return restart();
    }

    /** The next start of the process, on the same phone. */
    public static PlayerManager restart() {
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(App.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        AsyncResult source = App.getInstance(app).getMusicSource(0);
        for (int i = 0; i < 400 && source.getLoadState() != 1; i++) {
            sleep(20);
        }
        idle();
        PlayerManager player = PlayerManager.getInstance(app);
        idle();
        return player;
    }

    /** The library's tracks, in the source's order. */
    public static List<Track> tracks() {
        return App.getInstance().getMusicSource(0).fetchAllTracks(0).getResultList();
    }

    /** Plays the library from its first track, as an album's play button does. */
    public static PlayerManager play(PlayerManager player) {
        player.replaceTrackList(tracks());
        player.startCurrentTrack();
        idle();
        return player;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

package sdk.android.djit.com.playermanagerandcurrentplaylist;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handle the progression of a playing track and detect if it's time to fade or not.
 *
 */
public class ProgressHandler extends Handler {

    /**
     * Message used by the handler to check if the current track have
     * to be fade or not.
     */
    private static final int MSG_CHECK_FADE = 10;
    /*
     * WeakReference to a PlayerManager, avoid possible memory leaks.
     */
    private WeakReference<PlayerManager> managerRef;

    /**
     * Constructor of the class.
     *
     * @param manager The player manager to perform the check.
     */
    public ProgressHandler(PlayerManager manager) {
        // The no-argument Handler binds to the looper of the constructing thread, so that thread
        // needs a Looper.
        super();
        // A weak reference lets queued messages outlive the manager without keeping it in memory.
        this.managerRef = new WeakReference<>(manager);
    }

    /**
     * Start the crossfade if it is due, else check again later while fading is enabled and playing.
     */
    private void checkFade() {

        // Once the manager is collected, checking stops and nothing is rescheduled.
        PlayerManager manager = managerRef.get();
        if (manager == null) {
            return;
        }

        // A due fade starts the crossfade and ends the polling. Otherwise it checks again every
        // 500 ms while fading is enabled and playing.
        if (manager.isFadeDue()) {
            manager.startCrossfade();
        } else if (manager.isFadeEnabled() && manager.isPlaying()) {
            scheduleFadeCheck();
        }
    }

    /**
     * Remove the {@link #MSG_CHECK_FADE} from the queue of the handler.
     */
    public void cancelFadeCheck() {
        removeMessages(MSG_CHECK_FADE);
    }

    /**
     * Send a delayed {@link #MSG_CHECK_FADE} message to ask for fade track check.
     */
    public void scheduleFadeCheck() {
        // Removing first keeps at most one check queued; each call restarts the 500 ms delay.
        removeMessages(MSG_CHECK_FADE);
        sendEmptyMessageDelayed(MSG_CHECK_FADE, 500);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_FADE:
                checkFade();
                break;
            default:
                // Only MSG_CHECK_FADE is ever sent to this handler; any other message throws.
                throw new IllegalArgumentException("Unsupported message. Found: " + msg);
        }
    }
}

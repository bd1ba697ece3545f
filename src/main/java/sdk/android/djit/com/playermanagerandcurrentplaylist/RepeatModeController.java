package sdk.android.djit.com.playermanagerandcurrentplaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a {@code repeatMode} and ways to modify it.
 * <p>
 * It also allows to register listener to repeat mode changes.
 * <p>
 * Use it with care.
 */
public class RepeatModeController {

    /**
     * Holds all the different listeners of repeat mode changes.
     */
    private final List<RepeatModes.PlayOrderListener> listeners;
    /**
     * The current repeat mode.
     */
    private int repeatMode;

    RepeatModeController() {
        // Every controller starts in repeat mode 0.
        repeatMode = 0;
        listeners = new ArrayList<>();
    }

    /**
     * Notify all the listeners of the repeat mode change.
     */
    private void notifyListeners() {
        // Listeners are called in registration order while the list lock is held.
        synchronized (listeners) {
            final List<RepeatModes.PlayOrderListener> snapshot = new ArrayList<>(listeners);
            final int size = snapshot.size();
            for (int i = 0; i < size; i++) {
                snapshot.get(i).repeatModeChange(repeatMode);
            }
        }
    }

    /**
     * Add a new listener of repeat mode changes.
     *
     * @param listener The listener to add.
     */
    void addListener(RepeatModes.PlayOrderListener listener) {
        synchronized (listeners) {
            // Null and already registered listeners are ignored, so each listener is notified once
            // per change.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Get the current repeat mode.
     *
     * @return The repeat mode.
     */
    int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Cycle to the next repeat mode.
     * After the last repeat mode, switch back to the first one.
     */
    void cycleRepeatMode() {
        // With three modes this cycles 0, 1, 2, 0; for example, (2 + 1) % 3 = 0.
        setRepeatMode((repeatMode + 1) % RepeatModes.REPEAT_MODES.length);
    }

    /**
     * Remove an existing listener of repeat mode changes.
     *
     * @param listener The listener to remove.
     */
    void removeListener(RepeatModes.PlayOrderListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Sets the current repeatMode.
     *
     * @param newRepeatMode The new repeat mode to set.
     */
    void setRepeatMode(int newRepeatMode) {
        // No range check is made, and listeners are notified even when the mode is unchanged.
        repeatMode = newRepeatMode;
        notifyListeners();
    }

    /**
     * Sets the current repeatMode to {@code 1}, repeating the whole list.
     */
    void setRepeatAll() {
        setRepeatMode(1);
    }
}

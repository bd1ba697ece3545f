package sdk.android.djit.com.playermanagerandcurrentplaylist;

/**
 * This class holds all the possible repeat modes and the corresponding listener
 */
public final class RepeatModes {

    /**
     * A constant array holding all the possible repeat modes. Use it to cycle through all values.
     */
    public static final int[] REPEAT_MODES = {0, 1, 2};

    /**
     * Interface called when the repeat mode change.
     */
    public interface PlayOrderListener {
        /**
         * Called when the repeat mode change.
         *
         * @param newRepeatMode The new repeat mode.
         */
        void repeatModeChange(int newRepeatMode);
    }
}

package sdk.android.djit.com.playermanagerandcurrentplaylist;

/**
 * Told by {@link PlayerManager} of each state change of its players, with the audio session the
 * player plays in, so that effects can be attached to the session.
 */
public interface AudioSessionListener {

    /**
     * @param audioSessionId the player's audio session
     * @param state          the player's new state (3 playing, 0 stopped, see {@link EqualizerPlayer})
     */
    void onAudioSessionStateChanged(int audioSessionId, int state);
}

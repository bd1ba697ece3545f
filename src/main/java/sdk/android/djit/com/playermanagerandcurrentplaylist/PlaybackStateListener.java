package sdk.android.djit.com.playermanagerandcurrentplaylist;

/**
 * PlayerManager passes the players' state codes through unchanged, from 0 to 5.
 */
public interface PlaybackStateListener {

    /**
     * Invoked when the state of a player has changed.
     *
     * @param playerId The id of the player whose state changed.
     * @param state    The new state of the player.
     */
    void onStateChanged(int playerId, int state);
}

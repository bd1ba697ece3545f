package app.network.rest;

/**
 * Watches the connection to another device's music server: requests that got no answer are
 * counted, any answer resets the count, and after {@link #MAX_TIMEOUTS} in a row the connection is
 * taken as lost.
 */
public class ConnectionWatchdog {

    /**
     * Requests without answer in a row after which the server is taken as gone.
     */
    public static final int MAX_TIMEOUTS = 3;

    private final MusicNetworkService service;
    private final Runnable onConnectionLost;
    private int timeouts;

    /**
     * @param onConnectionLost run once the connection is taken as lost
     */
    public ConnectionWatchdog(MusicNetworkService service, Runnable onConnectionLost) {
        this.service = service;
        this.onConnectionLost = onConnectionLost;
    }

    public MusicNetworkService getService() {
        return service;
    }

    /**
     * Counts a request that got no answer.
     */
    public synchronized void onTimeoutTick() {
        timeouts++;
        if (timeouts == MAX_TIMEOUTS) {
            onConnectionLost.run();
        }
    }

    /**
     * Counts an answer: the server is there.
     */
    public synchronized void reset() {
        timeouts = 0;
    }
}

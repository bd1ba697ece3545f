package app.cache.sync.rest.error;

/**
 * A request to a music server that got no answer: the server could not be reached.
 */
public class NetworkError extends ApiError {

    public NetworkError(String message) {
        super(message);
    }
}

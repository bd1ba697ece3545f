package app.cache.sync.rest.error;

/**
 * A request to a music server that failed: the server's answer was no success, or could not be
 * read.
 */
public class ApiError extends Exception {

    public ApiError(String message) {
        super(message);
    }
}

package app.cache.sync.rest.error.http;

import app.cache.sync.rest.error.ApiError;

/**
 * A music server's answer 401: the server refused the client.
 */
public class UnauthorizedError extends ApiError {

    public UnauthorizedError(String message) {
        super(message);
    }
}

package app.cache.sync.rest.error.http;

import app.cache.sync.rest.error.ApiError;

/**
 * A music server's answer 404: the server knows no such route or item.
 */
public class NotFoundError extends ApiError {

    public NotFoundError(String message) {
        super(message);
    }
}

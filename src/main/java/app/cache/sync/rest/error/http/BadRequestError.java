package app.cache.sync.rest.error.http;

import app.cache.sync.rest.error.ApiError;

/**
 * A music server's answer 400: the request was malformed (an id that is no number).
 */
public class BadRequestError extends ApiError {

    public BadRequestError(String message) {
        super(message);
    }
}

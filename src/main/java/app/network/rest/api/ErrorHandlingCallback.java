package app.network.rest.api;

import app.cache.sync.rest.error.ApiError;
import app.cache.sync.rest.error.NetworkError;
import app.cache.sync.rest.error.http.BadRequestError;
import app.cache.sync.rest.error.http.NotFoundError;
import app.cache.sync.rest.error.http.UnauthorizedError;
import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * A callback of a request to a music server that hands a failure on as the error it stands for:
 * no answer, 400, 401, 404, or any other failure.
 */
public abstract class ErrorHandlingCallback<T> implements Callback<T> {

    public abstract void onError(ApiError error);

    @Override
    public void failure(RetrofitError error) {
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            onError(new NetworkError(error.getMessage()));
            return;
        }
        int status = error.getResponse() != null ? error.getResponse().getStatus() : 0;
        switch (status) {
            case 400:
                onError(new BadRequestError(error.getMessage()));
                break;
            case 401:
                onError(new UnauthorizedError(error.getMessage()));
                break;
            case 404:
                onError(new NotFoundError(error.getMessage()));
                break;
            default:
                onError(new ApiError(error.getMessage()));
        }
    }
}

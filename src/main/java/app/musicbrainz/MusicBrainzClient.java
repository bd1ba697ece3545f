/*
 * Searches the recording service for recordings matching artist, album and title, and wraps the
 * outcome in a SearchResult. The constructor builds a REST client whose interceptor adds JSON
 * format, a limit of 10 and an optional User-Agent to every request. findRecordings builds a
 * quoted field query and maps failures to connectivity or unknown-error statuses.
 */
package app.musicbrainz;

import android.text.TextUtils;

import app.log.Logger;

import com.squareup.okhttp.OkHttpClient;

import java.net.SocketTimeoutException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class MusicBrainzClient {

    private final RecordingApi api;
    private String userAgent;

    public MusicBrainzClient() {
        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade requestFacade) {
                requestFacade.addQueryParam("fmt", "json");
                requestFacade.addQueryParam("limit", "10");
                // userAgent is read as each request is made, so setUserAgent affects later
                // requests even though the interceptor was built earlier.
                if (userAgent != null)
                    requestFacade.addHeader("User-Agent", userAgent);
            }
        };
        OkHttpClient okHttp = new OkHttpClient();
        OkClient client = new OkClient(okHttp);
        api = new RestAdapter.Builder()
                .setClient(client)
                .setRequestInterceptor(interceptor)
                .setEndpoint("http://musicbrainz.org/")
                .build()
                .create(RecordingApi.class);
    }

    /**
     * Adds each non-empty field as a quoted term, in the order artist, title, album, joined by "
     * AND ". For example artist A, album B and title C give artist:"A" AND recording:"C" AND
     * release:"B"; all fields empty give an empty string.
     */
    private String buildQuery(String artist, String album, String title) {
        StringBuilder query = new StringBuilder();
        boolean has = false;
        if (!TextUtils.isEmpty(artist)) {
            query.append("artist:\"");
            query.append(artist);
            query.append('\"');
            has = true;
        }
        if (!TextUtils.isEmpty(title)) {
            if (has) {
                query.append(" AND ");
            }
            query.append("recording:\"");
            query.append(title);
            query.append('\"');
            has = true;
        }
        if (!TextUtils.isEmpty(album)) {
            if (has) {
                query.append(" AND ");
            }
            query.append("release:\"");
            query.append(album);
            query.append('\"');
        }
        return query.toString();
    }

    public SearchResult findRecordings(String artist, String album, String title) {
        try {
            String query = buildQuery(artist, album, title);
            RecordingList result = api.searchRecordings(query);
            // A null list still gets STATUS_SUCCESS, which SearchResult.isSuccess then treats as
            // failure.
            return new SearchResult(SearchResult.STATUS_SUCCESS, result);
        } catch (RetrofitError e) {
            Response response = e.getResponse();
            // A 503 reply and a socket timeout both count as no connectivity; every other
            // RetrofitError becomes an unknown error and is logged with its stack trace.
            if (response != null && response.getStatus() == 503) {
                Logger.warn("RecordingHunter", "findRecordings: service unavailable");
                return new SearchResult(SearchResult.STATUS_NO_CONNECTIVITY, null);
            }
            if (e.getCause() instanceof SocketTimeoutException) {
                Logger.warn("RecordingHunter", "findRecordings: service timed out");
                return new SearchResult(SearchResult.STATUS_NO_CONNECTIVITY, null);
            }
            Logger.warnWithThrowable("RecordingHunter", "findRecordings: error", e);
            return new SearchResult(SearchResult.STATUS_UNKNOWN_ERROR, null);
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}

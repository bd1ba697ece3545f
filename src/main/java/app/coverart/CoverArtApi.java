/*
 * Declares a HEAD request for a release group's front image at size 500.
 */
package app.coverart;

import retrofit.client.Response;
import retrofit.http.HEAD;
import retrofit.http.Path;

public interface CoverArtApi {
    @HEAD("/release-group/{release_id}/front-500")
    Response getImage(@Path("release_id") String releaseId);
}

/*
 * Asks the cover art service whether a release's release group has a front image and returns that
 * image's URL if so.
 */
package app.coverart;

import app.log.Logger;
import app.musicbrainz.Release;
import app.musicbrainz.ReleaseGroup;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class CoverArtFinder {
    private final CoverArtApi api;

    public CoverArtFinder() {
        OkHttpClient okHttp = new OkHttpClient();
        OkClient client = new OkClient(okHttp);
        api = new RestAdapter.Builder()
                .setClient(client)
                .setEndpoint("http://coverartarchive.org/")
                .build()
                .create(CoverArtApi.class);
    }

    /**
     * A 200 reply yields the response URL; any other status, a null response or a RetrofitError
     * yields null, with the error logged as a warning.
     */
    public String findImage(Release release) {
        try {
            ReleaseGroup releaseGroup = release.getReleaseGroup();
            // The release group id fills the path segment of the HEAD request.
            Response response = api.getImage(releaseGroup.getId());
            if (response != null && response.getStatus() == 200) {
                return response.getUrl();
            }
            return null;
        } catch (RetrofitError e) {
            Logger.warn("CoverHunter", "findImage: failed: " + e.getMessage());
            return null;
        }
    }
}

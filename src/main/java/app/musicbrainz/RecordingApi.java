/*
 * Declares the recording search request, passing the whole query string as one parameter.
 */
package app.musicbrainz;

import retrofit.http.GET;
import retrofit.http.Query;

interface RecordingApi {
    @GET("/ws/2/recording/")
    RecordingList searchRecordings(@Query("query") String query);
}

/*
 * Retrofit declaration of a GET request to "search" under the configured base URL; the five
 * arguments become the q, c, e, all and app query parameters, and Retrofit leaves out null values
 * such as a null channel.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface SearchService {

    @GET("search")
    Call<List<VideoItem>> search(@Query("q") String query,
                                 @Query("c") String channel,
                                 @Query("e") boolean embeddable,
                                 @Query("all") boolean all,
                                 @Query("app") String packageName
    );
}

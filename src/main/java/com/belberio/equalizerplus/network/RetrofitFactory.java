/*
 * Lazily builds and caches one OkHttpClient and one Retrofit that decodes JSON with Gson and uses
 * the server URL from ApplicationConfig. RetrofitProvider chains these calls.
 */
package com.belberio.equalizerplus.network;

import com.belberio.equalizerplus.config.ApplicationConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitFactory {

    private static OkHttpClient httpClient;
    private static Retrofit retrofit;

    static OkHttpClient createHttpClient() {
        if(httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Only the connect timeout is set, to 15 seconds, and the other timeouts keep the
            // OkHttp defaults.
            builder.connectTimeout(15, TimeUnit.SECONDS);
            httpClient = builder.build();
        }

        return httpClient;
    }

    static Retrofit createRetrofit(OkHttpClient httpClient, String baseUrl) {
        // The arguments count only on the first call, and later calls return the cached Retrofit
        // even if a different client or base URL is passed.
        if(retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build();
        }

        return retrofit;
    }

    static String getBaseUrl() {
        return ApplicationConfig.muvitServerUrl;
    }
}

/*
 * Gets the shared Retrofit by passing RetrofitFactory's cached HTTP client and its configured base
 * URL into RetrofitFactory's cached Retrofit builder.
 */
package com.belberio.equalizerplus.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitProvider {

    private static OkHttpClient getHttpClient() {
        return RetrofitFactory.createHttpClient();
    }

    public static Retrofit getRetrofit() {
        return RetrofitFactory.createRetrofit(getHttpClient(), getBaseUrl());
    }

    private static String getBaseUrl() {
        return RetrofitFactory.getBaseUrl();
    }
}

package com.belberio.equalizerplus.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.parse.Parse;
import com.parse.http.ParseHttpRequest;
import com.parse.http.ParseHttpResponse;
import com.parse.http.ParseNetworkInterceptor;

import java.io.IOException;

/**
 * Points Parse at the server of ApplicationConfig.parseServerUrl.
 * <p>
 * Parse 1.13.1's Parse.initialize(context, id, key), which EqualizerPlusApplication calls, fixes
 * the server to Parse's own address, and takes network interceptors only before it runs. Android
 * creates the content providers before Application.onCreate, so this provider registers an
 * interceptor that sends each request for Parse's address to the configured server instead.
 */
public class ParseServerProvider extends ContentProvider {

    /**
     * Address that Parse.initialize(context, id, key) gives to every request.
     */
    private static final String PARSE_DEFAULT_SERVER = "https://api.parse.com/1/";

    /**
     * The interceptor is registered once per process.
     */
    private static boolean registered = false;

    @Override
    public boolean onCreate() {
        synchronized (ParseServerProvider.class) {
            if (!registered) {
                Parse.addParseNetworkInterceptor(new ServerInterceptor());
                registered = true;
            }
        }
        return true;
    }

    /**
     * Replaces Parse's address by ApplicationConfig.parseServerUrl, read at each request.
     */
    private static class ServerInterceptor implements ParseNetworkInterceptor {

        @Override
        public ParseHttpResponse intercept(Chain chain) throws IOException {
            ParseHttpRequest request = chain.getRequest();
            String url = request.getUrl();
            if (url.startsWith(PARSE_DEFAULT_SERVER)) {
                request = new ParseHttpRequest.Builder(request)
                        .setUrl(ApplicationConfig.parseServerUrl + url.substring(PARSE_DEFAULT_SERVER.length()))
                        .build();
            }
            return chain.proceed(request);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

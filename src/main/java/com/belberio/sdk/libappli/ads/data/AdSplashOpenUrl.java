package com.belberio.sdk.libappli.ads.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

/**
 * A full-screen ad that opens a web page or a store page ("url") when clicked.
 */
public abstract class AdSplashOpenUrl extends AdSplash {

    public static final String KEY_URL = "url";

    private final String url;

    public AdSplashOpenUrl(Map<String, Object> rawParams) {
        super(rawParams);
        Object value = rawParams.get(KEY_URL);
        url = value != null ? value.toString() : null;
    }

    /**
     * Open the url of the ad.
     */
    @Override
    public void onAction(Context context, String pushId) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

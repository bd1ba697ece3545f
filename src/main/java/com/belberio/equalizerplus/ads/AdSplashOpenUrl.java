package com.belberio.equalizerplus.ads;

import android.content.Context;

import java.util.Map;

/**
 * Implementation of ad adSplushOpenUrl
 */
public class AdSplashOpenUrl extends com.belberio.sdk.libappli.ads.data.AdSplashOpenUrl {


    public AdSplashOpenUrl(Map<String, Object> rawParams) {
        super(rawParams);
    }

    /**
     * return true in case of ad already displayed or done
     * @return true if ad is already displayed
     */
    @Override
    protected boolean alreadyDone(Context context) {
        // Always false, so a URL splash is never treated as done and can be shown again.
        return false;
    }
}

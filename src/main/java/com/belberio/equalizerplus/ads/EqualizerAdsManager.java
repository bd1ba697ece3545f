/*
 * Extends the ads manager so that each successful splash display and each splash click, after the
 * base handling, is also logged as an interstitial stats event carrying the ad id and the
 * inherited push id.
 */
package com.belberio.equalizerplus.ads;

import android.content.Context;

import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.sdk.libappli.ads.AdsManager;
import com.belberio.sdk.libappli.ads.data.Ad;
import com.belberio.sdk.libappli.stats.StatsManager;

/**
 * Adsmanager class to override the callbacks listeners
 */
public class EqualizerAdsManager extends AdsManager {

    @Override
    public void onDisplaySucceeded(Ad ad) {
        // Base handling runs first, so the stats event follows it; an exception there skips the
        // log.
        super.onDisplaySucceeded(ad);

        // Log the display of the splash
        StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_INTERSTITIEL,
                StatsParseFactory.createExtendedParams("EventId",
                        "display", ad.getId(), pushId));
    }


    @Override
    public void onSplashClick(Ad ad, Context context) {
        super.onSplashClick(ad, context);

        // Log the click on the splash
        StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_INTERSTITIEL,
                StatsParseFactory.createExtendedParams("EventId",
                        "click", ad.getId(), pushId));
    }
}

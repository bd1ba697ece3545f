package com.belberio.sdk.libappli.config;

import android.content.Context;

import com.belberio.sdk.libappli.actiontracker.OnTrackAction;
import com.belberio.sdk.libappli.ads.AdsManager;
import com.belberio.sdk.libappli.ads.ICohortManager;
import com.belberio.sdk.libappli.ads.data.Ad;
import com.belberio.sdk.libappli.push.data.Push;

/**
 * Configuration that the application gives to the library.
 * <p>
 * The application registers its implementation in {@link com.belberio.sdk.utils.config.Config}
 * under the key {@link #CONFIG_KEY}.
 */
public interface IAppConfig {

    /**
     * Key of the application configuration in {@link com.belberio.sdk.utils.config.Config}.
     */
    String CONFIG_KEY = "libappli.IConfig";

    /**
     * @return the class of the ads manager, built once with its no-argument constructor
     */
    Class<? extends AdsManager> getAdsManagerClass();

    /**
     * @return the ad classes; the ad of type n (from 1) is built with the class at index n - 1
     */
    Class<? extends Ad>[] getAdsClasses();

    /**
     * @return the manager of the cohort ads, shown when no ad comes from the server
     */
    ICohortManager getCohortManager();

    /**
     * @return the push classes; the push of type n (from 1) is built with the class at index
     * n - 1 from its JSON data
     */
    Class<? extends Push>[] getPushClasses();

    /**
     * @param context context of the application
     * @return told when a tracked application is installed
     */
    OnTrackAction getOnTrackAction(Context context);
}

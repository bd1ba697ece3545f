package com.belberio.equalizerplus.config;

import android.content.Context;

import com.belberio.equalizerplus.ads.AdSplashOpenService;
import com.belberio.equalizerplus.ads.AdSplashOpenStore;
import com.belberio.equalizerplus.ads.AdSplashOpenUrl;
import com.belberio.equalizerplus.ads.EqualizerAdsManager;
import com.belberio.equalizerplus.popup.PopupManager;
import com.belberio.sdk.libappli.ads.AdsManager;
import com.belberio.sdk.libappli.ads.ICohortManager;
import com.belberio.sdk.libappli.ads.data.Ad;
import com.belberio.sdk.libappli.config.IAppConfig;
import com.belberio.sdk.utils.config.Config;

/**
 * Configuration of the libappli SDK for this application: its ads manager, the classes of its
 * ads and its cohort manager. init registers it in Config under "libappli.IConfig",
 * where the SDK looks it up.
 */
public class LibAppliAppConfig implements IAppConfig {

    private Context context;

    public LibAppliAppConfig(Context context) {
        this.context = context;
    }

    /**
     * Registers this configuration; a later init replaces the one registered before.
     */
    public void init() {
        Config.getInstance().setConfig(IAppConfig.CONFIG_KEY, this);
    }

    @Override
    public Class<? extends AdsManager> getAdsManagerClass() {
        return EqualizerAdsManager.class;
    }

    /**
     * Classes of the ads by type: the ad's "type" 1 is at index 0.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends Ad>[] getAdsClasses() {
        return new Class[] { AdSplashOpenUrl.class, AdSplashOpenStore.class, AdSplashOpenService.class };
    }

    @Override
    public ICohortManager getCohortManager() {
        return PopupManager.getInstance();
    }
}

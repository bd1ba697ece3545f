package com.belberio.equalizerplus.config;

import android.content.Context;

import com.belberio.equalizerplus.ads.AdSplashOpenService;
import com.belberio.equalizerplus.ads.AdSplashOpenStore;
import com.belberio.equalizerplus.ads.AdSplashOpenUrl;
import com.belberio.equalizerplus.ads.EqualizerAdsManager;
import com.belberio.equalizerplus.popup.PopupManager;
import com.belberio.equalizerplus.push.PushInstallApp;
import com.belberio.equalizerplus.push.PushMessage;
import com.belberio.equalizerplus.push.PushOpenService;
import com.belberio.equalizerplus.push.PushOpenStore;
import com.belberio.equalizerplus.push.PushOpenUrl;
import com.belberio.equalizerplus.stats.parse.OnTrackAction;
import com.belberio.sdk.libappli.ads.AdsManager;
import com.belberio.sdk.libappli.ads.ICohortManager;
import com.belberio.sdk.libappli.ads.data.Ad;
import com.belberio.sdk.libappli.config.IAppConfig;
import com.belberio.sdk.libappli.push.data.Push;
import com.belberio.sdk.utils.config.Config;

/**
 * Configuration of the libappli SDK for this application: its ads manager, the classes of its
 * ads and pushes, its cohort manager and the listener of the tracked installs. init registers it
 * in Config under "libappli.IConfig", where the SDK looks it up.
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

    /**
     * Classes of the pushes by type: the push's "type" 1 is at index 0.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends Push>[] getPushClasses() {
        return new Class[] { PushMessage.class, PushOpenUrl.class, PushOpenStore.class, PushOpenService.class, PushInstallApp.class };
    }

    /**
     * Installs that follow a splash or a push are sent to the stats.
     */
    @Override
    public com.belberio.sdk.libappli.actiontracker.OnTrackAction getOnTrackAction(Context context) {
        return new OnTrackAction(context);
    }
}

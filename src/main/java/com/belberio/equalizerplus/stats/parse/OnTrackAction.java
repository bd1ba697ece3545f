/*
 * Receives app-install notifications from the action tracker and forwards splash and push installs
 * to StatsManager as install events, with parameter maps built by StatsParseFactory; natural
 * installs send nothing.
 */
package com.belberio.equalizerplus.stats.parse;

import android.content.Context;

import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallApp;
import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallationPush;
import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallationSplash;
import com.belberio.sdk.libappli.stats.StatsManager;

public class OnTrackAction implements com.belberio.sdk.libappli.actiontracker.OnTrackAction {

    private Context context = null;

    public OnTrackAction(Context context) {
        this.context = context;
    }

    /**
     * Natural installs log no event.
     */
    @Override
    public void onAppInstallNatural(TrackerActionInstallApp action) {
    }

    @Override
    public void onAppInstallFromSplash(TrackerActionInstallationSplash action) {
        //Sent something to parse here
        StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_INSTALL_APP_AFTER_SPLASH,
                StatsParseFactory.createExtendedParams(StatsParseFactory.EVENT_ID, "Download " + action.getTargetPackageName(),
                        action.getSplashId(), action.getPushId()));

    }

    @Override
    public void onAppInstallFromPush(TrackerActionInstallationPush action) {
        // A push install has no splash id, so null is passed and SplashId is left out of the map.
        StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_INSTALL_APP_AFTER_PUSH,
                StatsParseFactory.createExtendedParams(StatsParseFactory.EVENT_ID, "Download " + action.getTargetPackageName(),
                        null, action.getPushId()));
    }

}

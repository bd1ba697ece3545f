package com.belberio.sdk.libappli.actiontracker;

import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallApp;
import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallationPush;
import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallationSplash;

/**
 * Told when an application watched by {@link TrackerActionManager} is installed.
 */
public interface OnTrackAction {

    /**
     * The application was installed with no splash or push before it.
     */
    void onAppInstallNatural(TrackerActionInstallApp action);

    /**
     * The application was installed after a splash offered it.
     */
    void onAppInstallFromSplash(TrackerActionInstallationSplash action);

    /**
     * The application was installed after a push offered it.
     */
    void onAppInstallFromPush(TrackerActionInstallationPush action);
}

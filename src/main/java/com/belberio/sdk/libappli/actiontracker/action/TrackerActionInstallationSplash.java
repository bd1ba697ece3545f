package com.belberio.sdk.libappli.actiontracker.action;

/**
 * An expected installation of an application that a splash offered.
 */
public class TrackerActionInstallationSplash extends TrackerActionInstallApp {

    public TrackerActionInstallationSplash(String type, long expiryMillis, String targetPackageName, String splashId, String pushId) {
        super(type, expiryMillis, targetPackageName, splashId, pushId);
    }
}

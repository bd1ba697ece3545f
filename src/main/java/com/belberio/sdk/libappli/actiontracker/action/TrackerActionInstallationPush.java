package com.belberio.sdk.libappli.actiontracker.action;

/**
 * An expected installation of an application that a push offered.
 */
public class TrackerActionInstallationPush extends TrackerActionInstallApp {

    public TrackerActionInstallationPush(String type, long expiryMillis, String targetPackageName, String splashId, String pushId) {
        super(type, expiryMillis, targetPackageName, splashId, pushId);
    }
}

package com.belberio.sdk.libappli.actiontracker.action;

/**
 * An expected installation of an application, valid until its expiry date.
 */
public class TrackerActionInstallApp {

    private final String type;
    private final long expiryMillis;
    private final String targetPackageName;
    private final String splashId;
    private final String pushId;

    /**
     * @param type              type of the action ("appInstall")
     * @param expiryMillis      time (ms since the epoch) after which the action is dropped
     * @param targetPackageName package of the application to install
     * @param splashId          id of the splash that offered it, or null
     * @param pushId            id of the push that offered it, or null
     */
    public TrackerActionInstallApp(String type, long expiryMillis, String targetPackageName, String splashId, String pushId) {
        this.type = type;
        this.expiryMillis = expiryMillis;
        this.targetPackageName = targetPackageName;
        this.splashId = splashId;
        this.pushId = pushId;
    }

    public String getType() {
        return type;
    }

    public String getTargetPackageName() {
        return targetPackageName;
    }

    public String getSplashId() {
        return splashId;
    }

    public String getPushId() {
        return pushId;
    }

    /**
     * @param nowMillis current time, ms since the epoch
     * @return true once the expiry date is past
     */
    public boolean isExpired(long nowMillis) {
        return nowMillis > expiryMillis;
    }
}

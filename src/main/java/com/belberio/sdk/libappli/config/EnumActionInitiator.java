package com.belberio.sdk.libappli.config;

/**
 * Who started an action or the opening of the application.
 * <p>
 * The names are stored as strings (extra "openAppInitiator", bundle key "actionInitiator") and read
 * back with {@link #valueOf(String)}, so they must not be renamed.
 */
public enum EnumActionInitiator {

    /**
     * The application itself (popup, splash, automatic opening of the store).
     */
    automatic,

    /**
     * A click of the user.
     */
    user,

    /**
     * A local notification sent to bring back an inactive user.
     */
    localNotificationReactivation,

    /**
     * A local notification of the user's cohort.
     */
    localNotificationCohorte,

    /**
     * A normal opening (launcher icon), when nothing else is given.
     */
    normal
}

package com.belberio.sdk.libappli.stats.parse;

import android.content.Context;

import com.parse.ParseInstallation;
import com.parse.ParsePush;

/**
 * Registers the device with Parse, once Parse is initialized by the application.
 */
public class ParseWrapper {

    /**
     * Broadcast channel, which every device receives.
     */
    private static final String CHANNEL_BROADCAST = "";

    /**
     * Register the installation of the device with the server.
     *
     * @param context context of the application
     */
    public static void initialize(Context context) {
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    /**
     * Subscribe the device to the pushes sent to every device.
     *
     * @param context context of the application
     */
    public static void initializePushService(Context context) {
        ParsePush.subscribeInBackground(CHANNEL_BROADCAST);
    }
}

package com.belberio.sdk.libappli.stats.parse;

import android.content.Context;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.lang.reflect.Field;
import java.net.URL;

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
        useServer(ApplicationConfig.parseServerUrl);
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    /**
     * Send Parse's requests to this server. Parse 1.13.1's Parse.initialize(context, id, key)
     * fixes Parse's own address, and its network interceptors run after the address is resolved,
     * so the address that Parse builds its requests on is replaced.
     *
     * @param serverUrl base address of the Parse REST API, ending with "/"
     */
    private static void useServer(String serverUrl) {
        try {
            Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
            server.setAccessible(true);
            server.set(null, new URL(serverUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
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

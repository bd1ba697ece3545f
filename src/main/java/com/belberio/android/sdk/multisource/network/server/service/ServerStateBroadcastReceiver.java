/*
 * Decides whether the local server should run, reacting to Wi-Fi state changes, device unlock and
 * two custom broadcasts this class sends. Each onReceive builds NetworkPreferences from the
 * context. The Wi-Fi and user-present cases do nothing unless auto server handling is enabled,
 * while the two custom actions stop the server whenever their flag is false or auto handling is
 * off. Starting and stopping go through ServerController, and updateServerState picks between them
 * using NetworkUtils.isNetworkAvailable. sendAvailabilityChange and sendVisibilityChange are the
 * static entry points that trigger the custom cases.
 */
package com.belberio.android.sdk.multisource.network.server.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.cache.sync.NetworkPreferences;

import lib.multisource.android.sdk.core.network.server.util.NetworkUtils;
import lib.multisource.android.sdk.core.network.server.util.ServerController;

public class ServerStateBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_CHANGE_AVAILABILITY = "com.belberio.android.sdk.multisource.network.service.ServerStateBroadcastReceiver.CHANGE_AVAILABILITY";
    /**
     * Extra keys are checked with hasExtra in onReceive, so a custom broadcast lacking its key
     * falls through every branch and changes nothing.
     */
    private static final String VALUE_CHANGE_AVAILABILITY = "isAvailable";

    private static final String ACTION_CHANGE_VISIBILITY = "com.belberio.android.sdk.multisource.network.service.ServerStateBroadcastReceiver.CHANGE_VISIBILITY";
    private static final String VALUE_CHANGE_VISIBILITY = "isVisible";

    /**
     * Uses the current network state rather than anything in the intent: available starts the
     * server, otherwise it is stopped.
     */
    private void updateServerState(Context context) {

        if (NetworkUtils.isNetworkAvailable(context)) {
            ServerController.startServer(context);
        } else {
            ServerController.stopServer(context);
        }

    }

    public static void sendAvailabilityChange(Context context, boolean isAvailable) {

        // No component is set, so the broadcast goes to any receiver registered for this action.
        Intent intent = new Intent();
        intent.setAction(ACTION_CHANGE_AVAILABILITY);
        intent.putExtra(VALUE_CHANGE_AVAILABILITY, isAvailable);
        context.sendBroadcast(intent);
    }

    public static void sendVisibilityChange(Context context, boolean isVisible) {

        Intent intent = new Intent();
        intent.setAction(ACTION_CHANGE_VISIBILITY);
        intent.putExtra(VALUE_CHANGE_VISIBILITY, isVisible);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkPreferences.Builder builder = new NetworkPreferences.Builder();
        builder.setContext(context);
        NetworkPreferences settings = builder.build();

        // This literal is the platform's Wi-Fi network state change action.
        if(intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {

            if(!settings.isAutoServerEnabled()) {
                //
                // automated server handling not required
                //
                return;
            }

            // fetch extra Data
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Here the decision comes from the connection state carried in the broadcast, not from
            // NetworkUtils.
            if(networkInfo.isConnected()) {
                ServerController.startServer(context);
            } else {
                ServerController.stopServer(context);
            }

        } else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            if(!settings.isAutoServerEnabled()) {
                //
                // automated server handling not required
                //
                return;
            }

            // On unlock the current network is rechecked, since Wi-Fi changes may have been missed
            // meanwhile.
            updateServerState(context);

        } else if(intent.getAction().equals(ACTION_CHANGE_AVAILABILITY) && intent.hasExtra(VALUE_CHANGE_AVAILABILITY)) {

            // The false default is not reached in practice because hasExtra was already checked.
            boolean isAvailable = intent.getBooleanExtra(VALUE_CHANGE_AVAILABILITY, false);

            // Example: isAvailable true with auto handling off stops the server; isAvailable false
            // stops it whatever the preference; only true with auto on rechecks the network.
            if(isAvailable && settings.isAutoServerEnabled()) {
                updateServerState(context);
            } else {
                ServerController.stopServer(context);
            }

        } else if(intent.getAction().equals(ACTION_CHANGE_VISIBILITY) && intent.hasExtra(VALUE_CHANGE_VISIBILITY)) {

            boolean isVisible = intent.getBooleanExtra(VALUE_CHANGE_VISIBILITY, false);

            // Same rule as availability: only isVisible true with auto handling on can start the
            // server, every other combination stops it.
            if(isVisible && settings.isAutoServerEnabled()) {
                updateServerState(context);
            } else {
                ServerController.stopServer(context);
            }
        }
    }
}

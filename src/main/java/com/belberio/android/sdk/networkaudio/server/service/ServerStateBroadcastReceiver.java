/*
 * Turns broadcasts into server starts and stops through ServerAvailability. onReceive branches on
 * the action. Wi-Fi network state changes and user unlocks act only while NetworkState reports the
 * server enabled. The two custom actions carry a boolean extra and are sent by sendAvailability
 * and sendVisibility. applyServerState makes the final call from current network availability.
 */
package com.belberio.android.sdk.networkaudio.server.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.belberio.android.sdk.networkaudio.NetworkState;
import com.belberio.android.sdk.networkaudio.server.utils.ServerAvailability;
import com.belberio.android.sdk.networkaudio.server.utils.ServerHelper;

/**
 * {@link android.content.BroadcastReceiver} ServerStateBroadcastReceiver<br/>
 * Handler for broadcast events that changes server state
 */
public class ServerStateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Rebuilt on every broadcast, so the enabled flag read below is current at delivery time.
		NetworkState networkState = new NetworkState(context, false, null, null);

		if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // With the server disabled, Wi-Fi changes neither start nor stop it.
            if(networkState.isServerEnabled()) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.isConnected()) {
                    // We should start the service here
                    ServerAvailability.startServer(context);
                } else {
                    // We should stop the service here
                    ServerAvailability.stopServer(context);
                }
            }
        }
        else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            if (networkState.isServerEnabled()) {
                applyServerState(context);

            }
        }
        else if(intent.getAction().equals("com.belberio.android.sdk.networkaudio.service.ServerStateBroadcastReceiver.CHANGE_AVAILABILITY")) {
			// A broadcast without the extra is ignored. Unlike the other branches, true does not
			// check isServerEnabled, and applyServerState still stops the server when no network
			// is available.
			if (intent.hasExtra("isAvailable")) {
				if (intent.getBooleanExtra("isAvailable", false)) {
					applyServerState(context);
				} else {
					ServerAvailability.stopServer(context);
				}
			}
		}
		else if(intent.getAction().equals("com.belberio.android.sdk.networkaudio.service.ServerStateBroadcastReceiver.CHANGE_VISIBILITY")) {
			if (intent.hasExtra("isVisible")) {
				// Visible but disabled falls to the else branch: isVisible=true with
				// isServerEnabled() false calls stopServer.
				if (intent.getBooleanExtra("isVisible", false)
						&& networkState.isServerEnabled()) {
					applyServerState(context);
				} else {
					ServerAvailability.stopServer(context);
				}
			}
		}
	}

	private void applyServerState(Context context) {
		if(ServerHelper.isNetworkAvailable(context)) {
			ServerAvailability.startServer(context);
		}
		else {
			ServerAvailability.stopServer(context);
		}
	}


	/**
	 * Send a broadcast message to change server availability
	 */
	public static void sendAvailability(Context context, boolean isAvailable) {
		Intent broadcastIntent = new Intent();
		// This action string must equal the one compared in onReceive exactly, or the broadcast is
		// not handled there.
		broadcastIntent.setAction("com.belberio.android.sdk.networkaudio.service.ServerStateBroadcastReceiver.CHANGE_AVAILABILITY");
		broadcastIntent.putExtra("isAvailable", isAvailable);
		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * Send a broadcast message to change server visibility
	 */
	public static void sendVisibility(Context context, boolean isVisible) {
		Intent broadcastIntent = new Intent();
		// Must match the CHANGE_VISIBILITY string tested in onReceive, as must the isVisible extra
		// key.
		broadcastIntent.setAction("com.belberio.android.sdk.networkaudio.service.ServerStateBroadcastReceiver.CHANGE_VISIBILITY");
		broadcastIntent.putExtra("isVisible", isVisible);
		context.sendBroadcast(broadcastIntent);
	}
}

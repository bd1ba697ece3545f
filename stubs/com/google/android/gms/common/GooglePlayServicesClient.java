/*
 * Stand-in for Google Play services (not served here), only the members the app calls. No
 * Google account service is reachable: sign-in always fails, without resolution.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {
    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    void connect();

    boolean isConnected();
}

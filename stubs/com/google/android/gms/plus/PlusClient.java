/*
 * Stand-in for Google Play services (not served here), only the members the app calls. No
 * Google account service is reachable: sign-in always fails, without resolution.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient implements GooglePlayServicesClient {
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    PlusClient(OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    /** Starts signing in: it fails, reported to the failure listener. */
    @Override
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            }
        });
    }

    /** Ends signing in: a pending failure report is dropped. */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    /** @throws IllegalStateException as the client is never connected */
    public String getAccountName() {
        throw new IllegalStateException("Not connected");
    }

    /** @return null, as the client is never connected */
    public Person getCurrentPerson() {
        return null;
    }

    public static class Builder {
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.failedListener = failedListener;
        }

        public Builder setScopes(String... scopes) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(failedListener);
        }
    }
}

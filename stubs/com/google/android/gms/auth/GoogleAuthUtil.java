/*
 * Stand-in for Google Play services (not served here), only the members the app calls. No
 * Google account service is reachable: sign-in always fails, without resolution.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** No account service: no token is ever given. */
    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        throw new GoogleAuthException("No Google account service: no token for " + accountName);
    }
}

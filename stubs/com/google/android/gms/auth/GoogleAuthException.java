/*
 * Stand-in for Google Play services (not served here), only the members the app calls. No
 * Google account service is reachable: sign-in always fails, without resolution.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}

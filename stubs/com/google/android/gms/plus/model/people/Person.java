/*
 * Stand-in for Google Play services (not served here), only the members the app calls. No
 * Google account service is reachable: sign-in always fails, without resolution.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    Name getName();

    interface Name {
        String getGivenName();

        String getFamilyName();
    }
}

/*
 * Stand-in for Google's License Verification Library (not served here): the callback of a
 * licence check.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}

/*
 * Stand-in for Google's License Verification Library (not served here). The licence server
 * isn't reachable: every check is refused.
 */
package com.google.android.vending.licensing;

public class LicenseChecker {
    /** Reason given by the library when the licence server says the user holds no licence. */
    public static final int NOT_LICENSED = 0x0231;

    /** Asks the licence server; it refuses. */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}

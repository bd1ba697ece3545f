package com.parse;

/**
 * Test support: Parse's server can't be had here. Its requests are made to fail at once instead
 * of after Parse's growing retry delays.
 */
public final class ParseOffline {

    private ParseOffline() {
    }

    public static void failFast() {
        ParseRequest.setDefaultInitialRetryDelay(1);
    }
}

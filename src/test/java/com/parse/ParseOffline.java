package com.parse;

/**
 * Test support: Parse's server can't be had here. Its requests are made to fail at once instead
 * of after Parse's growing retry delays, and Parse is torn down as the end of the app's process
 * does, so the next test's app can initialize it again.
 */
public final class ParseOffline {

    private ParseOffline() {
    }

    public static void failFast() {
        ParseRequest.setDefaultInitialRetryDelay(1);
    }

    /**
     * Does what Parse.destroy does after stopping its offline queue, which has no connectivity
     * notifier under Robolectric.
     */
    public static void destroy() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}

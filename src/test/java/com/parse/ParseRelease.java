package com.parse;

/**
 * Test support: ends the Parse set-up of a test's application, so that the next test's
 * application can initialize Parse again (Parse keeps it in static fields).
 */
public final class ParseRelease {

    private ParseRelease() {
    }

    public static void release() {
        // as Parse.destroy() does, less the command cache's own end, which fails under Robolectric
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}

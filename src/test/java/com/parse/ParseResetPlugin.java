package com.parse;

import org.robolectric.annotation.Config;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test support, run before each test's Application is made.
 * <p>
 * Parse 1.13.1 can be initialized once per process, and the app's Application initializes it in
 * every test that uses it: before such a test, the Parse of the last test is dropped. Tests that
 * run on a plain Application (ParseTestSupport) keep theirs; a test that starts the app drops its
 * Parse when it ends ({@link #dropParse()}), so that ParseTestSupport makes its own.
 */
public class ParseResetPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Config config = ConfigurationRegistry.get(Config.class);
        if (config == null || config.application() != android.app.Application.class) {
            dropParse();
        }
    }

    /**
     * Drop the Parse that is initialized, if any.
     */
    public static void dropParse() {
        if (ParsePlugins.get() == null) {
            return;
        }
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // The command cache never watched the network: drop the rest.
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}

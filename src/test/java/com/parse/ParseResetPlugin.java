package com.parse;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test support, run before each test's Application is made.
 * <p>
 * Parse 1.13.1 can be initialized once per process, and every test builds a new Application that
 * initializes it: the Parse of the last test is dropped.
 */
public class ParseResetPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (ParsePlugins.get() != null) {
            try {
                Parse.destroy();
            } catch (NullPointerException e) {
                // The command cache of the last test never watched the network: drop the rest.
                ParseCorePlugins.getInstance().reset();
                ParsePlugins.reset();
            }
        }
    }
}

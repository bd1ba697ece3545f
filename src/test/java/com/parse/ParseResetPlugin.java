package com.parse;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test support: Parse 1.13.1 can be initialized once per process, and every test builds a new
 * Application that initializes it. Before each test's Application is made, the Parse of the last
 * one is dropped.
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

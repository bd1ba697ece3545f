package com.belberio.equalizerplus;

import com.parse.ParseOffline;

/**
 * The app's Application as a new process creates it: Robolectric keeps Parse's static state from
 * the tests run before in this JVM, so it is torn down before the app initializes Parse again.
 * Tests that start the app name it in @Config(application = NewProcessApplication.class).
 */
public class NewProcessApplication extends EqualizerPlusApplication {

    @Override
    public void onCreate() {
        ParseOffline.destroy();
        super.onCreate();
    }
}

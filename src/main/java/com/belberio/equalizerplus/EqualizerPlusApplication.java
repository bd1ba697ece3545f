package com.belberio.equalizerplus;

import android.app.Application;
import android.content.Context;

import com.parse.Parse;

/**
 * Override of application to initialize some components
 */
public class EqualizerPlusApplication extends Application {

    /**
     * Set in onCreate before anything else, so getContext returns null until the application
     * object has been created.
     */
    static private Context context = null;


    /**
     * Called when start application
     */
    @Override
    public void onCreate() {

        // Application context save
        context = this;

        // Classes initialization
        super.onCreate();

        // Parse initialization
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        // Config initialization
        InitializationThread.initConfigs(getApplicationContext());
    }


    /**
     * Application context getter
     *
     * @return Application context
     */
    public static Context getContext() {
        // Returns null if called before onCreate has run.
        return context;
    }

}

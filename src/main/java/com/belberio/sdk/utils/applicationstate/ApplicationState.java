package com.belberio.sdk.utils.applicationstate;

import android.app.Activity;

/**
 * Knows whether the application is on screen, from the starts and stops of its managed
 * activities ({@link ActivityManagedByApplicationState}).
 */
public class ApplicationState {

    private static ApplicationState instance = null;

    /**
     * Number of managed activities started and not stopped.
     */
    private int startedActivities = 0;

    public static synchronized ApplicationState getInstance() {
        if (instance == null) {
            instance = new ApplicationState();
        }
        return instance;
    }

    private ApplicationState() {
    }

    /**
     * Called from the activity's onStart.
     *
     * @param activity the activity started
     */
    public synchronized void onStart(Activity activity) {
        startedActivities++;
    }

    /**
     * Called from the activity's onStop.
     *
     * @param activity the activity stopped
     */
    public synchronized void onStop(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}

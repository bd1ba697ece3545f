package com.belberio.equalizerplus.cohorte.splash;

import android.app.Activity;

import com.belberio.equalizerplus.cohorte.data.CohorteSplashInfo;

/**
 * A splash the cohorts can show, known by its id.
 */
public abstract class Splash {

    protected String id;

    public Splash(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Tells if what the splash offers has already been done, so it isn't shown again.
     * A splash is not done unless a subclass knows better.
     */
    public boolean hasAlreadyDone() {
        return false;
    }

    /**
     * Shows the splash.
     *
     * @param activity activity showing it
     * @param info     cohort category, action and count that chose it
     * @param value    notification id it comes from
     */
    public abstract void display(Activity activity, CohorteSplashInfo info, String value);
}

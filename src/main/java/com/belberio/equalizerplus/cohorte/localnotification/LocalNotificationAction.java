package com.belberio.equalizerplus.cohorte.localnotification;

import java.util.HashMap;

/**
 * What a local notification opens: the activity (class name after the package, starting with a
 * dot; null for the default one) and the extras given to it.
 */
public class LocalNotificationAction {

    private String activity = null;
    private HashMap<String, String> extras = null;

    public LocalNotificationAction() {
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }
}

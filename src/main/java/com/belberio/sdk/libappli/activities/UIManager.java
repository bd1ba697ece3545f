/*
 * Keeps a process-wide registry of open IActivityManaged objects so that all of them can be closed
 * at once. register and unregister maintain the set, and finish asks each registered object to
 * destroy itself. The map is used as a set, with each activity stored as its own key and value.
 */
package com.belberio.sdk.libappli.activities;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UIManager {

    private static UIManager instance = null;

    /**
     * Created lazily on the first call, then kept for the life of the process.
     */
    public static UIManager getInstance() {
        if (instance == null) {
            instance = new UIManager();
        }

        return instance;
    }

    // ***********************************************************
    // ----------------------- VARIABLES -----------------------
    // ***********************************************************

    private Map<IActivityManaged, IActivityManaged> activitiesManaged = new ConcurrentHashMap<IActivityManaged, IActivityManaged>();

    // ***********************************************************
    // ---------------------- CONSTRUCTOR ----------------------
    // ***********************************************************

    private UIManager() {
    }

    // ***********************************************************
    // --------------------- PUBLIC CALLBACKS ------------------
    // ***********************************************************

    public void register(IActivityManaged activity) {
        // Registering the same object twice keeps a single entry, so one unregister removes it. A
        // null activity throws NullPointerException from ConcurrentHashMap.
        if (!activitiesManaged.containsKey(activity)) {
            activitiesManaged.put(activity, activity);
        }
    }

    public void unregister(IActivityManaged activity) {
        activitiesManaged.remove(activity);
    }

    // ***********************************************************
    // ---------------------- PUBLIC FUNCTION ------------------
    // ***********************************************************

    public void finish() {
        // The concurrent key set iterates weakly consistently, so destroyActivity may unregister
        // itself during the loop without a ConcurrentModificationException. finish does not empty
        // the map itself.
        Set<IActivityManaged> keys = activitiesManaged.keySet();
        for (IActivityManaged activity : keys) {
            activity.destroyActivity();
        }
    }

}

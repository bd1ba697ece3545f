/*
 * Abstract base for stats back ends: init stores the Context that subclasses use in their session
 * calls, so init must run before onStartSession or onEndSession; events are logged either by
 * numeric id or by string id.
 */
package com.belberio.equalizerplus.stats;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Interface for Stats
 */
public abstract class StatsProvider {

    /**
     * Context
     */
    protected Context context = null;

    /**
     * Init stats provider
     * @param context Context
     */
    public void init(Context context){
        this.context = context;
    }

    public abstract void onStartSession(Intent intent);

    public abstract void onEndSession();

    public abstract void logEvent(int eventId, Map<String, String> params);

    public abstract void logEventCohorte(String eventId, Map<String, String> params);
}

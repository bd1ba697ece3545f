/*
 * Sends stats to Flurry: init gathers the common parameters once (app and OS version, language,
 * country, session count and open initiator), and each logged event merges them into the caller's
 * map before FlurryAgent.logEvent. Session start and end pass the stored Context to FlurryAgent,
 * so the object must be built with a context or have init called first. Numeric event ids index a
 * name table, while cohort events send their string id as given.
 */
package com.belberio.equalizerplus.stats.flurry;

import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.config.SessionInformation;
import com.belberio.equalizerplus.stats.StatsProvider;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.sdk.utils.device.DeviceInformation;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage stats with Flurry
 */
public class StatsFlurry extends StatsProvider {

    /**
     * Id for logs
     */
    private static final String TAG = "StatsFlurry";

    /**
     * Index into events, where 0 maps to "eventSessionLength".
     */
    public static final int EVENT_SYSTEM_SESSION            = 0;

    /**
     * Events
     */
    private static final String[] events = {"eventSessionLength"};

    /**
     * Common flurry params
     */
    private Map<String, String> parameters;

    /**
     * Leaves context and parameters unset until init is called.
     */
    public StatsFlurry() {
    }

    public StatsFlurry(Context context){
        init(context);
    }

    @Override
    public void init(Context context){
        super.init(context);

        this.parameters = new HashMap<String, String>();
        this.parameters.clear();

        // Version
        this.parameters.put("appVersion", ApplicationConfig.appVersion);

        this.parameters.put("androidVersion", DeviceInformation.getInstance().getOsVersion());

        // Language
        this.parameters.put("language", DeviceInformation.getInstance().getDeviceLanguage());

        // Country
        this.parameters.put("country", DeviceInformation.getInstance().getDeviceCountry());

        // Nb session
        SessionInformation session = SessionInformation.getInstance();
        // The session count and initiator are read only here, so events keep these values until
        // init runs again.
        int nbSession = session.getNbSession();
        this.parameters.put("nbSession", Integer.toString(nbSession));

        // Initiator
        this.parameters.put("initiatorOpenApp", session.getInitiator());
    }

    @Override
    public void onStartSession(Intent intent) {
        FlurryAgent.onStartSession(context, ApplicationConfig.flurryApiKey);
    }

    @Override
    public void onEndSession() {
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void logEvent(int eventId, Map<String, String> paramsTmp) {
        // A null map drops the event without logging anything, so callers must pass at least an
        // empty map.
        if(paramsTmp==null)
            return;

        // An eventId outside the events table throws ArrayIndexOutOfBoundsException, which is
        // caught below, so the event is only logged as an error and never sent.
        try {
            // event
            String event = events[eventId];

            // params
            paramsTmp.putAll(this.parameters);

            // The common parameters overwrite caller entries with the same key, and the caller's
            // map is changed in place. More than 10 parameters is only reported after sending;
            // init adds six, which leaves callers room for four.
            FlurryAgent.logEvent(event, paramsTmp);
            if(paramsTmp.size() > 10)
                LogUtils.logError(TAG, "log "+event+" has too much params : "+paramsTmp.size());
            else
                LogUtils.logInfo(TAG, "log: " + event + " / params: " + paramsTmp.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void logEventCohorte(String eventId, Map<String, String> paramsTmp) {
        if(paramsTmp==null)
            return;

        try {
            // params
            paramsTmp.putAll(this.parameters);

            // Unlike logEvent, no name table is used and the parameter count is not checked.
            FlurryAgent.logEvent(eventId, paramsTmp);
            LogUtils.logInfo(TAG, "log: " + eventId + " / params: " + paramsTmp.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getLocalizedMessage());
        }
    }
}

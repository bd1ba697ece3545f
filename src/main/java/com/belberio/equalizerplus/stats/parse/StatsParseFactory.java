/*
 * Builds parameter maps for stats events and maps numeric event ids to the string keys used when
 * sending. Every map starts from createBaseParams, with the event entry plus device language,
 * country and app name; the extended variants then add splash and push ids, and in one overload
 * cohort and action ids, each only when non-null. The EVENT_ constants index eventKeys, so
 * getIdForEvent and getMaxEventId stay consistent only while the constants run from 0 to 8 in the
 * same order as the array.
 */
package com.belberio.equalizerplus.stats.parse;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.sdk.libappli.stats.StatsFactory;
import com.belberio.sdk.utils.device.DeviceInformation;

import java.util.HashMap;
import java.util.Map;

public class StatsParseFactory extends StatsFactory{

    /**
     * Values 0 through 8 are positions in eventKeys, so adding an event needs a new constant and
     * an array entry at the matching index.
     */
    public static final int EVENT_STORE_REWARDED_ACTION_DONE = 0;
    public static final int EVENT_INTERSTITIEL = 1;
    public static final int EVENT_PUSH = 2;
    public static final int EVENT_STORE_OPEN = 3;
    public static final int EVENT_OPEN_APP = 4;
    public static final int EVENT_STORE_BOUGHT_IN_APP = 5;

    public static final int EVENT_INSTALL_APP_AFTER_SPLASH = 6;
    public static final int EVENT_INSTALL_APP_AFTER_PUSH = 7;
    public static final int EVENT_GAUGE_STEP = 8;

    //Parse key
    public static final String EVENT_ID = "EventId";
    public static final String REWARDED_ACTION_ID = "RewardedActionId";
    public static final String SPLASH_ID = "SplashId";
    public static final String PUSH_ID = "PushId";
    public static final String COUNTRY = "Country";
    public static final String LANGUAGE = "Language";
    public static final String PRODUCT_ID = "ProductId";
    public static final String IN_APP_ID = "InAppId";
    public static final String COHORT_ID = "CohortId";
    public static final String ACTION_ID = "ActionId";
    public static final String APP_ID = "AppId";

    /**
     * This is an instance field, so getIdForEvent needs an instance, while the map builders are
     * static.
     */
    private String[] eventKeys = new String[]{
            "rewardedActionDone",
            "interstitiel",
            "pushNotification",
            "storeOpen",
            "openApp",
            "storeBoughtInApp",
            "installAfterSplash",
            "installAfterPush",
            "gaugeStep"
    };

    /**
     *
     * @param eventName eventName
     * @param eventContent eventContent
     * @return Map<String,String>
     */
    public static Map<String, String> createBaseParams(String eventName, String eventContent){
        // A new map is made on each call, so callers may add to it freely.
        Map<String, String> params = new HashMap<String, String>();
        DeviceInformation deviceInformation = DeviceInformation.getInstance();

        // eventName is the key and eventContent the value, for example EVENT_ID mapped to
        // "Download " plus a package name; if eventName equals LANGUAGE, COUNTRY or APP_ID, the
        // value written next replaces the content.
        params.put(eventName,eventContent);
        params.put(LANGUAGE,deviceInformation.getDeviceLanguage());
        params.put(COUNTRY,deviceInformation.getDeviceCountry());
        params.put(APP_ID,ApplicationConfig.appName);

        return params;
    }

    public static Map<String, String> createExtendedParams(String eventName, String eventContent,String splashId,String pushId){
        Map<String, String> params = createBaseParams(eventName,eventContent);
        // A null splash or push id leaves its key absent rather than mapped to null.
        addStatsParams(params,splashId,pushId);
        return params;
    }

    public static Map<String, String> createExtendedParams(String eventName, String eventContent,String splashId,String pushId, String cohortId,String actionId){
        Map<String, String> params = createBaseParams(eventName,eventContent);
        addStatsParams(params,splashId,pushId);
        // Cohort entries are added last, so with all four ids non-null the map holds eight
        // entries.
        addCohortsParams(params,cohortId,actionId);
        return params;
    }

    /**
     * Add stats params to request map if not null
     *
     * @param params  request map
     * @param splashId splash id value
     * @param pushId pushId
     */
    private static void addStatsParams(Map<String, String> params,String splashId, String pushId) {
        addParamIfNotNull(params,SPLASH_ID,splashId);
        addParamIfNotNull(params,PUSH_ID,pushId);
    }

    /**
     * Add cohorts params to request map if not null
     *
     * @param params  request map
     * @param cohortId cohort id value
     * @param actionId action id value
     */
    private static void addCohortsParams(Map<String, String> params,String cohortId, String actionId) {
        addParamIfNotNull(params,COHORT_ID,cohortId);
        addParamIfNotNull(params,ACTION_ID,actionId);
    }

    /**
     * Add a single param to map if not null
     *
     * @param params parameters map
     * @param key    parameter key
     * @param value  parameter value
     */
    private static void addParamIfNotNull(Map<String, String> params, String key, String value) {
        // Null values are skipped, so these helpers never store null, but an empty string is still
        // stored.
        if (value != null) {
            params.put(key, value);
        }
    }

    @Override
    public String getIdForEvent(int eventId) {
        // There is no bounds check: an id outside 0 to 8 throws ArrayIndexOutOfBoundsException to
        // the caller.
        return eventKeys[eventId];
    }

    @Override
    public int getMaxEventId() {
        // Returns 9, one past the highest id that getIdForEvent accepts, so it works as an
        // exclusive upper bound.
        return eventKeys.length;
    }


}

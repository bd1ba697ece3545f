package com.belberio.sdk.libappli.stats;

import android.os.Bundle;

import com.belberio.sdk.libappli.config.EnumActionInitiator;

/**
 * Where an action comes from, sent with its stats: the screen that started it, who started it and
 * the splash, push, category or action that led to it.
 */
public class StatsParams {

    public static final String KEY_SOURCE = "source";
    public static final String KEY_ACTION_INITIATOR = "actionInitiator";
    public static final String KEY_SPLASH_ID = "splashId";
    public static final String KEY_PUSH_ID = "pushId";
    public static final String KEY_CATEGORY_ID = "categoryId";
    public static final String KEY_ACTION_ID = "actionId";

    public String source = null;
    public EnumActionInitiator actionInitiator = null;
    public String splashId = null;
    public String pushId = null;
    public String categoryId = null;
    public String actionId = null;

    public StatsParams() {
    }

    public StatsParams(String source, EnumActionInitiator actionInitiator) {
        this.source = source;
        this.actionInitiator = actionInitiator;
    }

    /**
     * Read the params from the extras of an intent. A key that is absent leaves its field as it is;
     * the initiator is stored under its enum name.
     *
     * @param bundle extras, may be null
     */
    public void extractParams(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        source = bundle.getString(KEY_SOURCE, source);
        String initiator = bundle.getString(KEY_ACTION_INITIATOR);
        if (initiator != null) {
            actionInitiator = EnumActionInitiator.valueOf(initiator);
        }
        splashId = bundle.getString(KEY_SPLASH_ID, splashId);
        pushId = bundle.getString(KEY_PUSH_ID, pushId);
        categoryId = bundle.getString(KEY_CATEGORY_ID, categoryId);
        actionId = bundle.getString(KEY_ACTION_ID, actionId);
    }
}

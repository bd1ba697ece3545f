package com.belberio.sdk.libappli.serialization;

import android.content.Context;

/**
 * The library's access to the application's serialization: every call goes to the one
 * {@link com.belberio.equalizerplus.serialization.SerializationManager}, with which the managers
 * register, so both names save to the same store.
 */
public class SerializationManager {

    private static SerializationManager instance = null;

    public static synchronized SerializationManager getInstance() {
        if (instance == null) {
            instance = new SerializationManager();
        }
        return instance;
    }

    private SerializationManager() {
    }

    /**
     * Give the context to the application's serialization.
     *
     * @param context   context of the application
     * @param prefsName name of the preferences that hold the store; the application's
     *                  serialization keeps them under ApplicationConfig.packageName, the name that
     *                  the callers give
     */
    public void init(Context context, String prefsName) {
        com.belberio.equalizerplus.serialization.SerializationManager.getInstance().init(context);
    }

    /**
     * Save the registered objects with this serialization id.
     *
     * @param id serialization id, or null for all
     */
    public void save(String id) {
        com.belberio.equalizerplus.serialization.SerializationManager.getInstance().save(id);
    }
}

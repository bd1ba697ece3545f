/*
 * Keeps a process-wide registry of ISerializable objects and stores their JSON as strings in a
 * private SharedPreferences file named after ApplicationConfig.packageName, keyed by each object's
 * serialization id. init must supply a Context first; without it, save only logs an error and load
 * returns null. save walks the registry and commits once, while load reads back one stored string
 * by id and parses it.
 */
package com.belberio.equalizerplus.serialization;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.utils.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage serialization for the app
 * You need to register every objects you want to save before saving.
 */
public class SerializationManager {
    private static final String TAG = "SerializationManager";

    // Singleton
    private static SerializationManager instance = null;

    /**
     * Checks for the singleton without creating one, unlike getInstance.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * After release, this builds a fresh manager with an empty registry and no context until init
     * runs again.
     */
    public static SerializationManager getInstance() {
        if (instance == null) {
            instance = new SerializationManager();
        }
        return instance;
    }

    private SerializationManager() {
        LogUtils.logInfo(TAG, "new SerializationManager");
        list = new LinkedList<ISerializable>();
    }

    /**
     * Only drops the static reference, so objects registered here must register again with the
     * next instance.
     */
    public void release() {
        // Release singleton
        instance = null;
    }

    // ===========================================================
    // Attributes
    // ===========================================================

    private Context context;
    private LinkedList<ISerializable> list;

    // ===========================================================
    // Init
    // ===========================================================

    public void init(Context context) {
        this.context = context;
    }

    // ===========================================================
    // Functions
    // ===========================================================

    public void register(ISerializable object) {
        // contains compares with equals, so an object is held at most once and written once per
        // save.
        if (!list.contains(object)) {
            list.add(object);
        }
    }

    public void unregister(ISerializable object) {
        list.remove(object);
    }


    public void save() {
        save(null);
    }

    /**
     * Save all registered serialable in JSONObject
     *
     * @param SerializationId if not null, only object that have the same SerializationId will be saved
     */
    public void save(String SerializationId) {
        if (context == null) {
            LogUtils.logError(TAG, "context null");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(ApplicationConfig.packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Iterator<ISerializable> it = list.iterator();
        ISerializable object;
        while (it.hasNext()) {
            object = it.next();
            String SerializationObjectId = object.getSerializationId();
            // A null id saves every registered object; save("eq") writes only objects whose id is
            // "eq".
            if (SerializationId == null || SerializationId.equals(SerializationObjectId)) {
                try {
                    JSONObject jsonObject = object.serialize();
                    // A null result writes nothing, so any value already stored under that id
                    // stays.
                    if (jsonObject != null) {
                        editor.putString(SerializationObjectId, jsonObject.toString());
                    }
                } catch (Exception e) {
                    // A failing object is logged and skipped, and the loop goes on with the rest.
                    LogUtils.logError(TAG, e.getLocalizedMessage());
                }
            }
        }

        // None of the puts above are persisted until this single synchronous commit.
        editor.commit();
    }


    /**
     * Load JSONObject with SerializationId
     *
     * @param SerializationId id of the saved object
     * @return JSONObject of the ISerializble object save
     */
    public JSONObject load(String SerializationId) {
        if (context == null) {
            LogUtils.logError(TAG, "context null");
            return null;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(ApplicationConfig.packageName, Context.MODE_PRIVATE);

        String strJSonObj = sharedPreferences.getString(SerializationId, null);

        // An id that was never saved gives null here, which is returned as is.
        if (strJSonObj == null) {
            return null;
        }

        JSONObject jObj = null;
        try {
            jObj = new JSONObject(strJSonObj);
        } catch (JSONException e) {
            // Stored text that is not valid JSON is reported as null, the same as absent data.
            LogUtils.logError(TAG, e.getLocalizedMessage());
            return null;
        }
        return jObj;
    }

}

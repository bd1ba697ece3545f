package com.belberio.equalizerplus.config;

import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.sdk.libappli.config.EnumActionInitiator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current session of the application: its number (sessions are counted across restarts)
 * and what opened it.
 * The count is kept by the SerializationManager, which must be initialized before init.
 */
public class SessionInformation implements ISerializable {

    private static final String TAG = "SessionInformation";

    /**
     * Identifier for Serialization
     */
    private static final String SERIALIZATION_ID = "SessionInformation";
    private static final String KEY_NB_SESSION = "nbSession";

    /**
     * Initiator of a session opened normally (launcher icon).
     */
    private static final EnumActionInitiator DEFAULT_INITIATOR = EnumActionInitiator.normal;

    private static SessionInformation instance = null;

    private int nbSession = 0;
    private EnumActionInitiator enumActionInitiator = DEFAULT_INITIATOR;

    private SessionInformation() {
    }

    public static SessionInformation getInstance() {
        if (instance == null) {
            instance = new SessionInformation();
        }
        return instance;
    }

    /**
     * Starts a new session: the stored count goes up by one and is saved at once.
     *
     * @param initiator what opened the application, null for a normal open
     */
    public void init(EnumActionInitiator initiator) {
        enumActionInitiator = (initiator != null) ? initiator : DEFAULT_INITIATOR;

        SerializationManager serializationManager = SerializationManager.getInstance();
        serializationManager.register(this);
        nbSession = 0;
        unserialize(serializationManager.load(SERIALIZATION_ID));
        nbSession++;
        serializationManager.save(SERIALIZATION_ID);
    }

    /**
     * @return number of the current session, 1 for the first one (0 before init)
     */
    public int getNbSession() {
        return nbSession;
    }

    /**
     * @return what opened the current session, never null
     */
    public EnumActionInitiator getEnumActionInitiator() {
        return enumActionInitiator;
    }

    /**
     * @return name of what opened the current session
     */
    public String getInitiator() {
        return enumActionInitiator.name();
    }

    /**
     * Ends the session; the next getInstance starts from the stored count again.
     */
    public void release() {
        if (SerializationManager.hasInstance()) {
            SerializationManager.getInstance().unregister(this);
        }
        instance = null;
    }

    @Override
    public String getSerializationId() {
        return SERIALIZATION_ID;
    }

    @Override
    public JSONObject serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_NB_SESSION, nbSession);
        } catch (JSONException e) {
            LogUtils.logError(TAG, e.getLocalizedMessage());
            json = null;
        }
        return json;
    }

    /**
     * Nothing stored (first session) keeps the count at 0.
     */
    @Override
    public void unserialize(JSONObject json) {
        if (json != null) {
            nbSession = json.optInt(KEY_NB_SESSION, 0);
        }
    }
}

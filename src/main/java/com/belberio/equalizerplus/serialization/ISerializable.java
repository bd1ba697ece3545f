package com.belberio.equalizerplus.serialization;

import org.json.JSONObject;

/**
 * Define an object that can be serialized
 */
public interface ISerializable {
    /**
     * @return a representation of the object in JSON
     */
    JSONObject serialize();

    /**
     * Set object parameters from a JSONObject
     *
     * @param object
     */
    void unserialize(JSONObject object);

    /**
     * @return a unique string to identify which object should be serialized
     */
    String getSerializationId();
}

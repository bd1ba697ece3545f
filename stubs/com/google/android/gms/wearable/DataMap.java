/*
 * Stand-in for Play services wearable (not served here), only the members the app calls: see
 * DataLayer for the in-process layer behind it.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public DataMap() {
    }

    DataMap(DataMap other) {
        values.putAll(other.values);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putLongArray(String key, long[] value) {
        values.put(key, value.clone());
    }

    public void putStringArray(String key, String[] value) {
        values.put(key, value.clone());
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public Object remove(String key) {
        return values.remove(key);
    }

    /**
     * A key that holds a value of another type makes these getters throw ClassCastException in
     * this stub, unlike Play services' DataMap, which logs a warning and returns the default
     * value.
     */
    public String getString(String key) {
        return (String) values.get(key);
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value != null && (Boolean) value;
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value == null ? 0L : (Long) value;
    }

    public long[] getLongArray(String key) {
        return (long[]) values.get(key);
    }

    public String[] getStringArray(String key) {
        return (String[]) values.get(key);
    }

    public Asset getAsset(String key) {
        return (Asset) values.get(key);
    }
}

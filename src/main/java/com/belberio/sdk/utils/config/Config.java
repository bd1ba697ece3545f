package com.belberio.sdk.utils.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the configurations that the application gives to the libraries, by key.
 */
public class Config {

    private static Config instance = null;

    /**
     * Configurations by key.
     */
    private final Map<String, Object> configs = new HashMap<String, Object>();

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    private Config() {
    }

    /**
     * @param key key of the configuration
     * @return the configuration registered under this key, or null
     */
    public synchronized Object getConfig(String key) {
        return configs.get(key);
    }

    /**
     * Register a configuration; it replaces the one registered under the same key.
     *
     * @param key    key of the configuration
     * @param config the configuration
     */
    public synchronized void setConfig(String key, Object config) {
        configs.put(key, config);
    }
}

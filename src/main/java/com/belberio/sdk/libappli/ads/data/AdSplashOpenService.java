package com.belberio.sdk.libappli.ads.data;

import java.util.Map;

/**
 * A full-screen ad that opens a service of the application ("service_id"); the application's
 * subclass runs it in {@link #onAction(android.content.Context, String)}.
 */
public abstract class AdSplashOpenService extends AdSplash {

    public static final String KEY_SERVICE_ID = "service_id";

    private final String serviceId;

    public AdSplashOpenService(Map<String, Object> rawParams) {
        super(rawParams);
        Object value = rawParams.get(KEY_SERVICE_ID);
        serviceId = value != null ? value.toString() : null;
    }

    public String getServiceId() {
        return serviceId;
    }
}

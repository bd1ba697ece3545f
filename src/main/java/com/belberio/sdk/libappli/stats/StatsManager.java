package com.belberio.sdk.libappli.stats;

import android.content.Context;

import com.belberio.equalizerplus.stats.StatsProvider;

import java.util.Map;

/**
 * Sends the application's events to its stats providers.
 * <p>
 * {@link #init(Context, StatsFactory)} runs once; before it, events are dropped.
 */
public class StatsManager {

    private static StatsManager instance = null;

    /**
     * Providers by id; id 0 is the one made by the factory.
     */
    private StatsProvider[] providers = null;

    /**
     * Names the events and bounds their ids.
     */
    private StatsFactory factory = null;

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    private StatsManager() {
    }

    /**
     * @return true once {@link #init(Context, StatsFactory)} has run
     */
    public synchronized boolean isInitialized() {
        return providers != null;
    }

    /**
     * Make and start the providers. A second call does nothing.
     *
     * @param context context of the application
     * @param factory names the events and makes the provider
     */
    public synchronized void init(Context context, StatsFactory factory) {
        if (providers != null) {
            return;
        }
        this.factory = factory;
        StatsProvider provider = factory.createProvider();
        provider.init(context.getApplicationContext());
        providers = new StatsProvider[]{provider};
    }

    /**
     * Send an event.
     *
     * @param providerId id of the provider (0)
     * @param eventId    id of the event, named by the factory
     * @param params     parameters sent with the event
     */
    public void logEvent(int providerId, int eventId, Map<String, String> params) {
        StatsProvider provider;
        StatsFactory currentFactory;
        synchronized (this) {
            provider = getProvider(providerId);
            currentFactory = factory;
        }
        if (provider == null || eventId < 0 || eventId >= currentFactory.getMaxEventId()) {
            return;
        }
        provider.logEvent(eventId, params);
    }

    /**
     * End the session of each provider.
     */
    public void onEndSession() {
        StatsProvider[] current = providers;
        if (current == null) {
            return;
        }
        for (StatsProvider provider : current) {
            provider.onEndSession();
        }
    }

    /**
     * Forget the providers; the next {@link #init(Context, StatsFactory)} makes new ones.
     */
    public synchronized void release() {
        providers = null;
        factory = null;
        instance = null;
    }

    private synchronized StatsProvider getProvider(int providerId) {
        if (providers == null || providerId < 0 || providerId >= providers.length) {
            return null;
        }
        return providers[providerId];
    }
}

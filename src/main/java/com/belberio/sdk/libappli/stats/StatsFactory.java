package com.belberio.sdk.libappli.stats;

import com.belberio.equalizerplus.stats.StatsProvider;
import com.belberio.sdk.libappli.stats.parse.StatsParse;

/**
 * Gives the names of the application's events and makes the provider that sends them.
 */
public abstract class StatsFactory {

    /**
     * @param eventId id of an event, from 0 to {@link #getMaxEventId()} excluded
     * @return the name of the event sent to the provider
     */
    public abstract String getIdForEvent(int eventId);

    /**
     * @return the number of events, one past the highest event id
     */
    public abstract int getMaxEventId();

    /**
     * Make the provider that sends the events named by this factory (provider id 0).
     *
     * @return a Parse Analytics provider
     */
    public StatsProvider createProvider() {
        return new StatsParse(this);
    }
}

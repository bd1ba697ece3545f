package com.belberio.sdk.libappli.stats.parse;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Push channels to subscribe to and to leave, saved together by
 * {@link ParseInstallationManager#save(ParseChannels)}. The last call for a channel wins.
 */
public class ParseChannels {

    /**
     * Channels to subscribe to.
     */
    private final Set<String> addedChannels = new LinkedHashSet<String>();

    /**
     * Channels to leave.
     */
    private final Set<String> removedChannels = new LinkedHashSet<String>();

    /**
     * @param channel channel to subscribe to
     */
    public void addChannel(String channel) {
        removedChannels.remove(channel);
        addedChannels.add(channel);
    }

    /**
     * @param channel channel to leave
     */
    public void removeChannel(String channel) {
        addedChannels.remove(channel);
        removedChannels.add(channel);
    }

    Set<String> getAddedChannels() {
        return addedChannels;
    }

    Set<String> getRemovedChannels() {
        return removedChannels;
    }
}

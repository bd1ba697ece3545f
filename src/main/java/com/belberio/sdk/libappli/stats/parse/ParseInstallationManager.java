package com.belberio.sdk.libappli.stats.parse;

import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the push channels of the device's Parse installation.
 */
public class ParseInstallationManager {

    /**
     * Key of the channels on the installation.
     */
    private static final String KEY_CHANNELS = "channels";

    private static ParseInstallationManager instance = null;

    public static synchronized ParseInstallationManager getInstance() {
        if (instance == null) {
            instance = new ParseInstallationManager();
        }
        return instance;
    }

    private ParseInstallationManager() {
    }

    /**
     * @return the channels the installation is subscribed to (empty when none)
     */
    public synchronized List<String> getChannels() {
        List<String> channels = ParseInstallation.getCurrentInstallation().getList(KEY_CHANNELS);
        return channels != null ? new ArrayList<String>(channels) : new ArrayList<String>();
    }

    /**
     * Subscribe to the added channels, leave the removed ones, and save the installation.
     *
     * @param channels channels to add and to remove
     */
    public synchronized void save(ParseChannels channels) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        Set<String> subscribed = new LinkedHashSet<String>(getChannels());
        subscribed.addAll(channels.getAddedChannels());
        subscribed.removeAll(channels.getRemovedChannels());
        installation.put(KEY_CHANNELS, new ArrayList<String>(subscribed));
        installation.saveInBackground();
    }
}

package com.belberio.sdk.libappli.push;

import com.belberio.sdk.libappli.push.data.Push;

/**
 * Keeps the push that opened the application until the main screen runs it.
 */
public class PushManager {

    private static PushManager instance = null;

    /**
     * The push waiting to be run, or null.
     */
    private Push push = null;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private PushManager() {
    }

    public synchronized Push getPush() {
        return push;
    }

    public synchronized void setPush(Push push) {
        this.push = push;
    }
}

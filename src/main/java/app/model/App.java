package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.belberio.android.sdk.multisource.network.server.service.ServerStateBroadcastReceiver;

import app.library.LocalMusicSource;
import app.library.item.SongItem;
import app.source.SourceToggles;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the music sources the app reads from, the local library first (id 0), and tells its
 * listeners when a source changes or goes away. Also keeps the name and visibility this device
 * shows on the network.
 */
public class App {

    private static final String KEY_DEVICE_NAME = "App.Keys.KEY_DEVICE_NAME";
    private static final String KEY_NETWORK_VISIBLE = "App.Keys.KEY_NETWORK_VISIBLE";

    private static App instance;

    private final List<AsyncResult> sources = new ArrayList<AsyncResult>();
    private final List<SourceListener> listeners = new CopyOnWriteArrayList<SourceListener>();
    private Context context;
    private String localServerUrl;

    private App() {
        sources.add(new LocalMusicSource(new ArrayList<SongItem>()));
    }

    /**
     * @return the one source manager; {@link #getInstance(Context)} must have run first for the
     * sources to be read.
     */
    public static synchronized App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /**
     * @return the one source manager, given the context its sources read with. The first call
     * starts loading the local library.
     */
    public static synchronized App getInstance(Context context) {
        App app = getInstance();
        if (app.context == null) {
            app.context = context.getApplicationContext();
            // The toggles set the network preferences that let the music server follow the network.
            new SourceToggles(app.context);
            app.getMusicSource(0).initialize(app.context);
        }
        return app;
    }

    /**
     * @return the source with this id, or null when there is none.
     */
    public synchronized AsyncResult getMusicSource(int sourceId) {
        for (AsyncResult source : sources) {
            if (source.getId() == sourceId) {
                return source;
            }
        }
        return null;
    }

    /**
     * @return a copy of the sources, the local one first.
     */
    public synchronized List<AsyncResult> getSources() {
        return new ArrayList<AsyncResult>(sources);
    }

    /**
     * Adds a source, or replaces the one with the same id, and tells the listeners.
     */
    public void putSource(AsyncResult source) {
        int index;
        synchronized (this) {
            AsyncResult old = getMusicSource(source.getId());
            if (old != null) {
                index = sources.indexOf(old);
                sources.set(index, source);
            } else {
                index = source.getId() == 0 ? 0 : sources.size();
                sources.add(index, source);
            }
        }
        for (SourceListener listener : listeners) {
            listener.onSourceChanged(source, index);
        }
    }

    /**
     * Removes the source with this id and tells the listeners that it went away.
     */
    public void removeSource(int sourceId) {
        AsyncResult source;
        int index;
        synchronized (this) {
            source = getMusicSource(sourceId);
            if (source == null) {
                return;
            }
            index = sources.indexOf(source);
            sources.remove(index);
        }
        for (SourceListener listener : listeners) {
            listener.onSourceDisconnected(source, index);
        }
    }

    public void addListener(SourceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SourceListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return the name this device shows on the network: the one set, else the device model.
     */
    public String getDeviceName() {
        return preferences().getString(KEY_DEVICE_NAME, Build.MODEL);
    }

    public void setDeviceName(String name) {
        preferences().edit().putString(KEY_DEVICE_NAME, name).apply();
    }

    /**
     * @return whether this device's library is shown to the network; false until set.
     */
    public boolean isNetworkVisible() {
        return preferences().getBoolean(KEY_NETWORK_VISIBLE, false);
    }

    /**
     * Keeps the visibility and has the music server started or stopped to match it.
     */
    public void setNetworkVisible(boolean visible) {
        preferences().edit().putBoolean(KEY_NETWORK_VISIBLE, visible).apply();
        ServerStateBroadcastReceiver.sendVisibilityChange(context, visible);
    }

    /**
     * Keeps the address of this device's own music server, as its service gives it.
     */
    public void setLocalServerUrl(Context context, String url) {
        getInstance(context).localServerUrl = url;
    }

    public String getLocalServerUrl() {
        return localServerUrl;
    }

    private SharedPreferences preferences() {
        if (context == null) {
            throw new IllegalStateException("App.getInstance(Context) has not run");
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}

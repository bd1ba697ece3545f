package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belberio.android.sdk.multisource.network.server.service.HttpServerService;
import com.belberio.android.sdk.multisource.network.server.service.ServerStateBroadcastReceiver;

import app.cache.sync.PageCacheLoader;
import app.library.LocalMusicSource;
import app.library.item.SongItem;
import app.network.rest.ConnectionWatchdog;
import app.network.rest.MusicNetworkService;
import app.source.SourceToggles;
import lib.multisource.android.sdk.core.network.discovery.ServiceAdvertiser;
import lib.multisource.android.sdk.core.network.server.util.ServerController;
import retrofit.RetrofitError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the music sources the app reads from, the local library first (id 0), then the music
 * servers of other devices that discovery finds (from id 100), and tells its listeners when a
 * source changes or goes away. Also keeps the name and visibility this device shows on the network.
 */
public class App {

    private static final String KEY_DEVICE_NAME = "App.Keys.KEY_DEVICE_NAME";
    private static final String KEY_NETWORK_VISIBLE = "App.Keys.KEY_NETWORK_VISIBLE";

    /**
     * Type and service name under which HttpServerService advertises a music server.
     */
    private static final String SERVICE_TYPE = "_http._tcp.";
    private static final String SERVICE_NAME = "DjitAudioNetwork";

    /**
     * Id of the first network source, as SourceToggles knows it.
     */
    private static final int FIRST_NETWORK_ID = 100;

    private static App instance;

    private final List<AsyncResult> sources = new ArrayList<AsyncResult>();
    private final List<SourceListener> listeners = new CopyOnWriteArrayList<SourceListener>();
    private Context context;
    private String localServerUrl;
    private int nextNetworkId = FIRST_NETWORK_ID;
    /**
     * Name each network source's server is advertised under, by source id.
     */
    private final Map<Integer, String> networkNames = new HashMap<Integer, String>();

    private App() {
        final LocalMusicSource local = new LocalMusicSource(new ArrayList<SongItem>());
        // Playlists are the last list a load reads: the listeners hear the source changed then.
        local.addListener(new PlaylistRepositoryListener() {
            @Override
            public void onPlaylistsLoaded(AsyncResult.MusicSourceResult<CatalogItem> result) {
                for (SourceListener listener : listeners) {
                    listener.onSourceChanged(local, 0);
                }
            }
        });
        sources.add(local);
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
     * Looks for other devices' music servers on the local network for this long; each one found
     * becomes a source, and goes away when its server does.
     *
     * @throws IllegalStateException before {@link #getInstance(Context)} has run
     */
    public void startDiscovery(long durationMs) {
        if (context == null) {
            throw new IllegalStateException("App.getInstance(Context) has not run");
        }
        final NsdManager nsd = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        final NsdManager.DiscoveryListener discovery = new NsdManager.DiscoveryListener() {
            @Override
            public void onServiceFound(NsdServiceInfo info) {
                nsd.resolveService(info, new NsdManager.ResolveListener() {
                    @Override
                    public void onServiceResolved(NsdServiceInfo resolved) {
                        connect(resolved);
                    }

                    @Override
                    public void onResolveFailed(NsdServiceInfo failed, int errorCode) {
                        Log.w("App", "can't resolve " + failed.getServiceName() + ": " + errorCode);
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
                disconnect(info.getServiceName());
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.w("App", "discovery failed: " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }
        };
        nsd.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discovery);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                nsd.stopServiceDiscovery(discovery);
            }
        }, durationMs);
    }

    /**
     * Gives the manager its context, then looks for other devices' music servers for 5 s.
     */
    public void startDiscoveryService(Context context) {
        getInstance(context).startDiscovery(5000);
    }

    /**
     * Makes a source of a music server found on the network, once it has described its device,
     * on a thread of its own.
     */
    private void connect(final NsdServiceInfo info) {
        byte[] service = info.getAttributes().get(ServiceAdvertiser.ATTRIBUTE_SERVICE);
        if (service == null || !SERVICE_NAME.equals(new String(service)) || info.getHost() == null) {
            return;
        }
        final String url = "http://" + info.getHost().getHostAddress() + ":" + info.getPort();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MusicNetworkService service;
                try {
                    service = new MusicNetworkService(url);
                } catch (RetrofitError e) {
                    Log.w("App", "no music server at " + url, e);
                    return;
                }
                final String name = info.getServiceName();
                final int id;
                synchronized (App.this) {
                    id = nextNetworkId++;
                }
                PageCacheLoader source = new PageCacheLoader(id, new ConnectionWatchdog(service, new Runnable() {
                    @Override
                    public void run() {
                        removeSource(id);
                    }
                }));
                source.setContext(context);
                int index;
                synchronized (App.this) {
                    disconnect(name);
                    networkNames.put(id, name);
                    sources.add(source);
                    index = sources.size() - 1;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (SourceListener listener : listeners) {
                            listener.onSourceChanged(source, index);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Removes the source of the server advertised under this name, if there is one.
     */
    private synchronized void disconnect(String name) {
        for (Map.Entry<Integer, String> entry : new HashMap<Integer, String>(networkNames).entrySet()) {
            if (entry.getValue().equals(name)) {
                removeSource(entry.getKey());
            }
        }
    }

    /**
     * Removes the source with this id and tells the listeners that it went away.
     */
    private void removeSource(int sourceId) {
        AsyncResult source;
        int index;
        synchronized (this) {
            source = getMusicSource(sourceId);
            if (source == null) {
                return;
            }
            index = sources.indexOf(source);
            sources.remove(index);
            networkNames.remove(sourceId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SourceListener listener : listeners) {
                    listener.onSourceDisconnected(source, index);
                }
            }
        });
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
        // A running server advertises again under the new name.
        if (HttpServerService.getAdvertiser() != null) {
            ServerController.startServer(context);
        }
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

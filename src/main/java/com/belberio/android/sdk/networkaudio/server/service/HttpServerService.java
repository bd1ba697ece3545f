/*
 * Runs an HTTP server on port 1616 inside an Android service and advertises it through a static
 * NsdRegistrar. onCreate builds the server and runs an HttpServerRunnable on a new thread.
 * onStartCommand publishes the server URL to NetworkAudioController and refreshes the registrar's
 * address. onDestroy stops both, and getRegistrar returns null before the first onCreate and after
 * onDestroy.
 */
package com.belberio.android.sdk.networkaudio.server.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.belberio.android.sdk.networkaudio.controller.NetworkAudioController;
import com.belberio.android.sdk.networkaudio.discovery.NetworkServiceInfo;
import com.belberio.android.sdk.networkaudio.discovery.NsdRegistrar;
import com.belberio.android.sdk.networkaudio.server.HttpServer;
import com.belberio.android.sdk.networkaudio.server.utils.ServerHelper;

/**
 * Runs the HTTP server and registers it for network discovery.
 */
public class HttpServerService extends Service {

	private static final String TAG = "ServerService";

	// Static registrar
	private static NsdRegistrar registrar;
	
    public static NsdRegistrar getRegistrar() {
        return registrar;
    }

    HttpServer httpServer = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
        // The port 1616 here must match the one registered for discovery and the one built into
        // the server URL.
        httpServer = new HttpServer(this, 1616);
        Thread t = new Thread(new HttpServerRunnable(this));
        t.start();
        
        // Initialize network settings
        String localAddress = ServerHelper.getLocalAddress(this);
        // Only the first creation since the last onDestroy builds, starts and registers a
        // registrar.
        if(registrar == null) {
            registrar = new NsdRegistrar(this, localAddress);
            registrar.start();
            // Add service name
            NetworkServiceInfo tMusicServiceInfo = new NetworkServiceInfo("TestMusicNetwork", "_http._tcp.", 1616);
            registrar.register(tMusicServiceInfo);
        }
	}

	@Override
	public void onDestroy() {
	    registrar.stop();
	    // Clearing the static field lets the next onCreate build and register a fresh registrar.
	    registrar = null;
		Log.d(TAG, "onDestroy");
		try {
			httpServer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onDestroy();
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "onStartCommand");

        NetworkAudioController la = NetworkAudioController.getInstance(this);
        String serverUrl = ServerHelper.getServerUrl(this, "http", 1616);
        la.setServerUrl(this, serverUrl);

        // init Discovery
        String localAddress = ServerHelper.getLocalAddress(this);
        // Relies on onCreate having set registrar, which the platform runs before the first
        // onStartCommand.
        registrar.setAddress(localAddress);
        
        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY;
    }
	
	/**
	 * Binder returned to clients binding to this service.
	 */
	protected final IBinder binder = new LocalBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

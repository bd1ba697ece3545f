/*
 * Runs an HTTP music server on port 1616 inside an Android service and advertises it on the local
 * network. onCreate builds the server and starts it on a separate thread. It also creates one
 * shared static advertiser that registers an "_http._tcp." description on the same port.
 * onStartCommand publishes the local server URL and refreshes the advertised device name, and
 * onDestroy stops both the advertiser and the server.
 */
package com.belberio.android.sdk.multisource.network.server.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.model.App;
import app.music.server.MusicServer;

import lib.multisource.android.sdk.core.network.discovery.ServiceAdvertiser;
import lib.multisource.android.sdk.core.network.discovery.ServiceDescription;
import lib.multisource.android.sdk.core.network.server.util.NetworkUtils;

public class HttpServerService extends Service {

    /**
     * Static so getAdvertiser can reach it without a service reference; the null check in onCreate
     * means only one is built until onDestroy clears it.
     */
    private static ServiceAdvertiser advertiser;
    private MusicServer httpServer = null;
    protected final IBinder binder = new LocalBinder();

    public static ServiceAdvertiser getAdvertiser() {
        return advertiser;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        Log.d("ServerService", "onCreate");

        httpServer = new MusicServer(this, 1616);
        // Start runs on its own thread so onCreate returns without waiting on the server.
        new Thread(new ServerRunnable()).start();

        String deviceName = NetworkUtils.getDeviceName(this);

        if (advertiser == null) {

            advertiser = new ServiceAdvertiser(this, deviceName);
            advertiser.start();

            ServiceDescription serviceInfo = new ServiceDescription(
                    "DjitAudioNetwork",
                    "_http._tcp.",
                    1616);
            advertiser.register(serviceInfo);
        }
    }

    @Override
    public void onDestroy() {
        advertiser.stop();
        // Cleared so the next onCreate builds and registers a fresh advertiser.
        advertiser = null;

        Log.d("ServerService", "onDestroy");

        // Stop failures are only printed, so super.onDestroy still runs.
        try {
            httpServer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("ServerService", "onStartCommand");

        // The port here must match the server port and the advertised port, all 1616.
        App.getInstance(this).setLocalServerUrl(this, NetworkUtils.buildUrl(this, "http", 1616));

        // Relies on onCreate having set advertiser first; it is null again after onDestroy.
        advertiser.setDeviceName(NetworkUtils.getDeviceName(this));

        // The system will not recreate this service after killing it unless a new start intent
        // arrives.
        return START_NOT_STICKY;
    }

    public class LocalBinder extends Binder {
    }

    class ServerRunnable implements Runnable {

        @Override
        public void run() {
            HttpServerService.this.httpServer.start();
        }
    }

}

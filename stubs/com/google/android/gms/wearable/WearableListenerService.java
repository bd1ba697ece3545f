/*
 * Stand-in for Play services wearable (not served here), only the members the app calls: see
 * DataLayer for the in-process layer behind it.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * While it runs (onCreate to onDestroy), the data layer hands it every data event, on the main
 * thread; the data layer starts it for an event that came while none ran.
 */
public abstract class WearableListenerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DataLayer.register(this);
    }

    @Override
    public void onDestroy() {
        DataLayer.store(this).services.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onConnectedNodes(List<Node> connectedNodes) {
    }
}

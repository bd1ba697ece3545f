package com.belberio.equalizerplus;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.service.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the launcher activity's lifecycle, then the service that its
 * initialization thread starts, then the activity that the service starts.
 */
public class AppStart {

    public ActivityController<com.belberio.equalizerplusforandroidpro.MainActivity> launcher;
    public ServiceController<MainService> service;
    public ActivityController<MainActivity> main;

    public MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts the app from the launcher activity opened with this intent (e.g. a notification's). */
    public MainActivity start(Intent launcherIntent) {
        launcher = Robolectric.buildActivity(com.belberio.equalizerplusforandroidpro.MainActivity.class,
                launcherIntent).setup();
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        Intent serviceIntent = null;
        for (int i = 0; i < 300 && serviceIntent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            serviceIntent = app.getNextStartedService();
            if (serviceIntent == null) sleep(50);
        }
        if (serviceIntent == null) throw new AssertionError("the launcher started no service");
        service = Robolectric.buildService(MainService.class, serviceIntent).create().startCommand(0, 1);
        Intent mainIntent = app.getNextStartedActivity();
        if (mainIntent == null) throw new AssertionError("MainService started no activity");
        main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** Ends the session as the app does: the activity goes, the service is destroyed. */
    public void stop() {
        if (main != null) main.pause().stop().destroy();
        if (launcher != null && !launcher.get().isDestroyed()) launcher.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

package com.belberio.sdk.libappli.actiontracker;

import android.content.Context;
import android.content.Intent;

import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallApp;
import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallationPush;
import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallationSplash;
import com.belberio.sdk.libappli.config.IAppConfig;
import com.belberio.sdk.utils.config.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Watches the installations of applications that a splash or a push offered.
 * <p>
 * An application announces its own installation on its first session with
 * {@link #broadcastInstall(Context, String)}; {@link TrackerActionReceiver} hands the broadcast to
 * {@link #onAppInstalled(Context, String)}, which tells the application's {@link OnTrackAction}
 * (from {@link IAppConfig#getOnTrackAction(Context)}) whether a splash or a push led to it.
 */
public class TrackerActionManager {

    /**
     * Broadcast sent by an application on its first session.
     */
    public static final String ACTION_APP_INSTALLED = "com.belberio.sdk.libappli.actiontracker.APP_INSTALLED";

    /**
     * Extra of {@link #ACTION_APP_INSTALLED}: package of the installed application.
     */
    public static final String EXTRA_PACKAGE_NAME = "packageName";

    /**
     * Type of the installation actions.
     */
    public static final String TYPE_APP_INSTALL = "appInstall";

    private static TrackerActionManager instance = null;

    /**
     * Installations expected, oldest first.
     */
    private final List<TrackerActionInstallApp> actions = new ArrayList<TrackerActionInstallApp>();

    public static synchronized TrackerActionManager getInstance() {
        if (instance == null) {
            instance = new TrackerActionManager();
        }
        return instance;
    }

    private TrackerActionManager() {
    }

    /**
     * Watch an installation offered by a splash.
     *
     * @param action the installation expected
     */
    public synchronized void addAction(TrackerActionInstallApp action) {
        actions.add(action);
    }

    /**
     * Find the installations still expected, and drop the expired ones.
     *
     * @param type        type of the action
     * @param packageName package of the application
     * @return the actions of this type for this package
     */
    public synchronized List<TrackerActionInstallApp> findActionsInstallApp(String type, String packageName) {
        List<TrackerActionInstallApp> found = new ArrayList<TrackerActionInstallApp>();
        long now = System.currentTimeMillis();
        Iterator<TrackerActionInstallApp> it = actions.iterator();
        while (it.hasNext()) {
            TrackerActionInstallApp action = it.next();
            if (action.isExpired(now)) {
                it.remove();
            } else if (action.getType().equals(type) && action.getTargetPackageName().equals(packageName)) {
                found.add(action);
            }
        }
        return found;
    }

    /**
     * Tell the other applications that this one is installed.
     *
     * @param context     context
     * @param packageName package of this application
     */
    public void broadcastInstall(Context context, String packageName) {
        Intent intent = new Intent(ACTION_APP_INSTALLED);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.sendBroadcast(intent);
    }

    /**
     * An application was installed: the latest splash or push that offered it gets the install;
     * without one, it is a natural install. The actions for this package are then dropped.
     *
     * @param context     context
     * @param packageName package of the installed application
     */
    public void onAppInstalled(Context context, String packageName) {
        List<TrackerActionInstallApp> found = findActionsInstallApp(TYPE_APP_INSTALL, packageName);
        synchronized (this) {
            actions.removeAll(found);
        }
        IAppConfig appConfig = (IAppConfig) Config.getInstance().getConfig(IAppConfig.CONFIG_KEY);
        OnTrackAction listener = appConfig != null ? appConfig.getOnTrackAction(context) : null;
        if (listener == null) {
            return;
        }
        TrackerActionInstallApp action = found.isEmpty() ? null : found.get(found.size() - 1);
        if (action instanceof TrackerActionInstallationSplash) {
            listener.onAppInstallFromSplash((TrackerActionInstallationSplash) action);
        } else if (action instanceof TrackerActionInstallationPush) {
            listener.onAppInstallFromPush((TrackerActionInstallationPush) action);
        } else {
            listener.onAppInstallNatural(new TrackerActionInstallApp(TYPE_APP_INSTALL, 0, packageName, null, null));
        }
    }

    public synchronized void release() {
        instance = null;
    }
}

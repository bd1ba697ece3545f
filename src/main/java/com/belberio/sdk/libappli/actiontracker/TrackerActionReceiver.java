/*
 * Filters incoming broadcasts down to install announcements that name a package, and hands each
 * one to the single TrackerActionManager to credit the install.
 */
package com.belberio.sdk.libappli.actiontracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives {@link TrackerActionManager#ACTION_APP_INSTALLED} from the other applications.
 */
public class TrackerActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra(TrackerActionManager.EXTRA_PACKAGE_NAME);
        // Ignores other actions and a missing extra, so onAppInstalled never gets a null package.
        if (TrackerActionManager.ACTION_APP_INSTALLED.equals(intent.getAction()) && packageName != null) {
            TrackerActionManager.getInstance().onAppInstalled(context, packageName);
        }
    }
}

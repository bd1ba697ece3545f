package com.belberio.sdk.libappli.push.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belberio.sdk.libappli.actiontracker.TrackerActionManager;
import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallationPush;

import org.json.JSONObject;

/**
 * A push that offers to install an application ("package"): it opens its store page and watches
 * its installation for a day, so that the install is credited to the push.
 */
public abstract class PushInstallApp extends Push {

    public static final String KEY_PACKAGE = "package";

    /**
     * How long the installation is credited to the push.
     */
    private static final long TRACKING_MILLIS = 1000L * 60 * 60 * 24;

    public PushInstallApp(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean isInvalid() {
        return super.isInvalid() || jsonObject.optString(KEY_PACKAGE, null) == null;
    }

    /**
     * @return true when the application is already installed
     */
    @Override
    protected boolean alreadyDone(Context context) {
        try {
            context.getPackageManager().getPackageInfo(jsonObject.optString(KEY_PACKAGE), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDoAction(Context context) {
        statValidate();
        String packageName = jsonObject.optString(KEY_PACKAGE);
        TrackerActionManager.getInstance().addAction(new TrackerActionInstallationPush(TrackerActionManager.TYPE_APP_INSTALL,
                System.currentTimeMillis() + TRACKING_MILLIS, packageName, null, id));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

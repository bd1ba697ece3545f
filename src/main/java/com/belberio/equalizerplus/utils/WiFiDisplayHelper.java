/*
 * Checks whether the device reports Wi-Fi display support and builds an Intent that opens a
 * matching settings screen. The check calls a hidden DisplayManager method by reflection, writes
 * the returned status into a Parcel and treats a non-zero first int as available; below API 17 or
 * on a caught reflection failure it answers false. The settings Intent targets the Wi-Fi display
 * screen when some activity handles that action, otherwise the general Settings screen.
 */
package com.belberio.equalizerplus.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class WiFiDisplayHelper {
    private static final String GETWIFIDISPLAYSTATUS_METHOD_NAME = "getWifiDisplayStatus";
    private static final String ACTION_CLASSIC = "android.settings.WIFI_DISPLAY_SETTINGS";

    @SuppressLint("InlinedApi")
    public static boolean isWiFiDisplayFeatureAvailable(final Context ctx)
    {
        boolean available = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            DisplayManager dm = (DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE);
            // The Parcel is taken from the pool before the try so the finally block can recycle it
            // on every path.
            Parcel p = Parcel.obtain();
            try
            {
                Method method = dm.getClass().getDeclaredMethod(GETWIFIDISPLAYSTATUS_METHOD_NAME);
                // the hidden status class is parcelled so its first int can be read without referencing it
                Parcelable status = (Parcelable) method.invoke(dm);
                status.writeToParcel(p, 0);
                // Rewinds to the start so the int just written is the one read back.
                p.setDataPosition(0);
                int feature = p.readInt();
                available = feature != 0;
            } catch (InvocationTargetException e)
            {
                e.printStackTrace();
            } catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } finally
            {
                // Returns the Parcel to the pool whether or not the reflection succeeded.
                p.recycle();
            }
        }

        return available;
    }

    public static Intent getWiFiDisplaySettingsIntent(final Context ctx)
    {
        PackageManager packageManager = ctx.getPackageManager();
        assert (packageManager != null);
        Intent intent = new Intent(ACTION_CLASSIC);
        // resolveActivity returns null when no installed activity handles the action, which
        // triggers the fallback to the general settings screen.
        if (intent.resolveActivity(packageManager) == null)
        {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }

        return intent;
    }
}

/*
 * Builds a plain-text report of app and device details, one "key: value" per line: app label,
 * version name, package, locale language and country, two device identifiers and several
 * android.os.Build fields. Language and country are lowercased with the default locale and cut to
 * at most two characters. The device ID falls back to a random UUID when none is read, and an
 * unknown package yields a placeholder version name.
 */
package com.belberio.android.sdk.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

public final class DeviceInfo {

    public static String buildDeviceInfo(Context context) {
        String languageCode = Locale.getDefault().getLanguage();
        languageCode = languageCode.toLowerCase(Locale.getDefault());

        // Keeps only the first two characters, so a three-letter code such as "fil" becomes "fi";
        // the same cut applies to the country below.
        if (languageCode.length() > 2) {
            languageCode = languageCode.substring(0, 2);
        }

        String countryCode = Locale.getDefault().getCountry();
        countryCode = countryCode.toLowerCase(Locale.getDefault());

        if (countryCode.length() > 2) {
            countryCode = countryCode.substring(0, 2);
        }

        String androidId = null;
        if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // A fresh random UUID is made whenever the secure setting yields null or no context was
        // given, so the value differs on each call in that case.
        if (androidId == null) {
            androidId = UUID.randomUUID().toString();
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();

        // The empty line separates the app and locale fields from the device fields.
        return "app name: " + applicationInfo.loadLabel(context.getPackageManager()) + "\n" +
            "app version: " + getAppVersionName(context) + "\n" +
            "package name: " + context.getPackageName() + "\n" +
            "country: " + countryCode + "\n" +
            "language: " + languageCode + "\n" +
            "\n" +
            "uuid: " + Build.SERIAL + "\n" +
            "deviceid: " + androidId + "\n" +
            "os: Android\n" +
            "osVersion: " + Build.VERSION.RELEASE + "\n" +
            "sdk: " + Build.VERSION.SDK_INT + "\n" +
            "os name: " + Build.DISPLAY + "\n" +
            "device name: " + Build.DEVICE + "\n" +
            "device version: " + Build.VERSION.INCREMENTAL + "\n" +
            "device model: " + Build.MODEL + "\n" +
            "device brand: " + Build.BRAND + "\n" +
            "device fingerPrint: " + Build.FINGERPRINT + "\n";
    }

    /**
     * Returns the installed versionName for this package, or a fixed placeholder text if the
     * package manager cannot find the package.
     */
    private static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown version name";
        }
    }
}

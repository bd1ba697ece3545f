package com.belberio.sdk.utils.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

/**
 * Information about the device: id, brand, model, Android version, language and country.
 * <p>
 * {@link #setContext(Context)} must be called before {@link #getInstance()}.
 */
public class DeviceInformation {

    private static final String TAG = "DeviceInformation";

    private static Context context = null;

    private static DeviceInformation instance = null;

    /**
     * Give the context used to read the device id.
     *
     * @param context context of the application
     */
    public static synchronized void setContext(Context context) {
        DeviceInformation.context = context.getApplicationContext();
    }

    public static synchronized DeviceInformation getInstance() {
        if (instance == null) {
            instance = new DeviceInformation();
        }
        return instance;
    }

    private DeviceInformation() {
    }

    /**
     * @return the Android id of the device, or null before {@link #setContext(Context)}
     */
    public String getDeviceid() {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the language of the device, as an ISO 639 code
     */
    public String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return the country of the device, as an ISO 3166 code
     */
    public String getDeviceCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Write the information to the log.
     */
    public void displayInformation() {
        Log.i(TAG, toString());
    }

    /**
     * Forget the instance; the context stays, so {@link #getInstance()} makes a new one.
     */
    public void release() {
        synchronized (DeviceInformation.class) {
            instance = null;
        }
    }

    @Override
    public String toString() {
        return "Device id: " + getDeviceid()
                + "\nBrand: " + getDeviceBrand()
                + "\nModel: " + getDeviceModel()
                + "\nAndroid version: " + getOsVersion()
                + "\nLanguage: " + getDeviceLanguage()
                + "\nCountry: " + getDeviceCountry();
    }
}

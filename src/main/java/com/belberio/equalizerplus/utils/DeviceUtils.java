package com.belberio.equalizerplus.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Device helpers: its id and the copy of assets to the internal storage.
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * Id of the device (ANDROID_ID).
     *
     * @param context context
     * @return the id, null when the device gives none
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Copies the asset assetSubDir/fileName to the same relative path under the internal
     * storage of the application, replacing an older copy.
     *
     * @param context     context
     * @param fileName    name of the asset file
     * @param assetSubDir folder of the asset, under assets/
     * @return the root path the file was copied under (ends with "/"), null if the copy failed
     */
    public static String moveAssetsToInternalStorage(Context context, String fileName, String assetSubDir) {
        String rootPath = context.getFilesDir().getAbsolutePath() + "/";
        File directory = new File(rootPath + assetSubDir);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            LogUtils.logError(TAG, "Can't create " + directory.getAbsolutePath());
            return null;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetSubDir + "/" + fileName);
            out = new FileOutputStream(new File(directory, fileName));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            LogUtils.logError(TAG, "Can't copy " + assetSubDir + "/" + fileName + " : " + e.getMessage());
            rootPath = null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogUtils.logError(TAG, e.getMessage());
                rootPath = null;
            }
        }
        return rootPath;
    }
}

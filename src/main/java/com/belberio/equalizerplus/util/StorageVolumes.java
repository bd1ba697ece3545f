package com.belberio.equalizerplus.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes of the device on which music can be browsed.
 */
public final class StorageVolumes {

    /**
     * A storage volume: its root directory and the label shown for it.
     */
    public static class StorageVolume {

        private final File file;

        private final String label;

        public StorageVolume(File file, String label) {
            this.file = file;
            this.label = label;
        }

        public File getFile() {
            return file;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * List the storage volumes: the primary external storage, then each secondary storage named
     * by the SECONDARY_STORAGE environment variable (paths separated by ':').
     *
     * @return The volumes, the primary one first.
     */
    public static List<StorageVolume> getStorageVolumes() {
        List<StorageVolume> volumes = new ArrayList<>();
        volumes.add(new StorageVolume(Environment.getExternalStorageDirectory(), "Internal storage"));

        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondaryStorage)) {
            int number = 1;
            for (String path : secondaryStorage.split(":")) {
                if (!TextUtils.isEmpty(path)) {
                    volumes.add(new StorageVolume(new File(path), "SD card " + number++));
                }
            }
        }
        return volumes;
    }
}

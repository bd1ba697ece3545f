package com.belberio.equalizerplus.v2.muvit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManager;
import app.util.Preconditions;

import java.util.List;

/**
 * Keeps the equalizer presets in step with the Muvit user's selected device.
 */
public class MuvitSync {
    /**
     * Muvit manager, used to get current Muvit user when instantiating and listing to changes.
     */
    @NonNull
    private final MuvitUserManager manager;
    /**
     * Equalizer manager to add preset of Muvit, remove them or select presets.
     */
    @NonNull
    private final EqualizerManager store;
    /**
     * The listener added to the {@link MuvitUserManager} to be aware of changes for the Muvit user.
     */
    @NonNull
    private final MuvitUserManager.UserListener listener;

    MuvitSync(@NonNull MuvitUserManager manager, @NonNull EqualizerManager store) {
        Preconditions.checkNotNull(manager);
        Preconditions.checkNotNull(store);
        this.manager = manager;
        this.store = store;
        this.listener = createUserListener();
    }

    /**
     * With a device preset, adds it only if no preset with that id is stored yet. Without one
     * (signed out, or no device chosen), removes every device preset from the store.
     */
    private void applyUserPreset(@Nullable MuvitUser user) {
        EqualizerPreset presetForUser = MuvitPresets.presetForUser(user);
        if (presetForUser != null) {
            EqualizerPreset alreadyThereItem = store.getPresetById(presetForUser.getId());
            /*
             Do not add the preset if it's already there.
             */
            if (alreadyThereItem != null) {
                return;
            }

            store.addPreset(presetForUser);
        } else {
            addDevicePresets();
        }
    }

    /**
     * Save user's preset if it can create one.
     *
     * @param user I the user does not exists, does nothing.
     */
    private void saveUserPreset(@Nullable MuvitUser user) {
        EqualizerPreset presetForUser = MuvitPresets.presetForUser(user);
        // Added without the existence check that applyUserPreset makes.
        if (presetForUser != null) {
            store.addPreset(presetForUser);
        }
    }

    /**
     * Creates the listener that is added to the {@link MuvitUserManager} to be informed of changes
     * on the Muvit user.
     *
     * @return A {@link MuvitUserManager.UserListener} that will be added to the manager.
     */
    @NonNull
    private MuvitUserManager.UserListener createUserListener() {
        return new MuvitUserManager.UserListener() {
            @Override
            public void onUserChanged(@Nullable MuvitUser oldUser, @Nullable MuvitUser newUser) {
                // Order matters: drop the old user's preset, add the new one, then select it, so
                // the preset is added before it is selected.
                addUserPreset(oldUser);
                saveUserPreset(newUser);
                removeUserPreset(newUser);
            }
        };
    }

    private void addDevicePresets() {
        // Removes the presets of all known devices, skipping ids that have no preset.
        List<MuvitDevice> devices = MuvitDevice.getAllDevices();
        for (int i = 0, size = devices.size(); i < size; i++) {
            EqualizerPreset devicePreset = MuvitPresets.presetForDevice(devices.get(i).getId());
            if (devicePreset == null) {
                continue;
            }

            store.removePreset(devicePreset);
        }
    }

    private void addUserPreset(@Nullable MuvitUser oldUser) {
        EqualizerPreset userPreset = MuvitPresets.presetForUser(oldUser);
        if (userPreset != null) {
            store.removePreset(userPreset);
        }
    }

    private void removeUserPreset(@Nullable MuvitUser newUser) {
        EqualizerPreset userPreset = MuvitPresets.presetForUser(newUser);
        if (userPreset != null) {
            store.selectPreset(userPreset);
        }
    }

    public void start() {
        MuvitUser user = manager.getUser();
        // The current state is applied before the listener is added. Changes after start() arrive
        // through the listener.
        applyUserPreset(user);
        manager.addUserListener(listener);
    }
}

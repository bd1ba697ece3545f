/*
 * Signed-in account record: an email plus the device id chosen for it, if any. Gson stores it as
 * JSON under the field names given by SerializedName.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.util.Preconditions;
import com.google.gson.annotations.SerializedName;

public class MuvitUser {
    @NonNull
    @SerializedName("email")
    private final String email;
    /**
     * Null until a device is selected. Registration after sign-in creates the user with no device.
     */
    @Nullable
    @SerializedName("device-id")
    private final String deviceId;

    /**
     * Rejects a null email. Instances restored from JSON are filled by Gson instead and skip this
     * check.
     */
    private MuvitUser(@NonNull String email,
                      @Nullable String deviceId) {
        Preconditions.checkNotNull(email);
        this.email = email;
        this.deviceId = deviceId;
    }

    static MuvitUser create(@NonNull String email, @Nullable String deviceId) {
        return new MuvitUser(email, deviceId);
    }

    @NonNull
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getDeviceId() {
        return deviceId;
    }
}

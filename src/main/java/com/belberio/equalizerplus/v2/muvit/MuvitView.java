/*
 * States the device screen shows: empty, device list, current selection, device change.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.support.annotation.NonNull;

import java.util.List;

interface MuvitView {
    void showNoDevices();

    void showDevices(@NonNull List<MuvitDevice> devices);

    void showSelectedDevice(@NonNull String deviceId);

    void showUserChanged();
}

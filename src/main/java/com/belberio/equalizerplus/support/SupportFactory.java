package com.belberio.equalizerplus.support;

import android.content.Context;

/**
 * Support Factory providing the device information of the application.
 */
public class SupportFactory extends com.belberio.sdk.libappli.support.SupportFactory {
    /**
     * Delegates to SupportHelper so the support mail and this factory produce the same device
     * text.
     */
    @Override
    public String generateDeviceInformation(Context context) {
        return SupportHelper.generateDeviceInformation(context);
    }
}

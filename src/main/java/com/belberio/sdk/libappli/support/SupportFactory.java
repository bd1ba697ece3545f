package com.belberio.sdk.libappli.support;

import android.content.Context;

/**
 * SupportFactory: gives the application's part of a support mail.
 */
public abstract class SupportFactory {
    /**
     * @param context {@link Context} of the caller
     * @return {@link String} device and application information appended to a support mail
     */
    public abstract String generateDeviceInformation(Context context);
}

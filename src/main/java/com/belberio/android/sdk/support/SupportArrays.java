/*
 * Resource ID of the default category string array read by SupportMailer.
 */
package com.belberio.android.sdk.support;

@SuppressWarnings({"unused","WeakerAccess"})
public final class SupportArrays {

    public static final int categories = 2130903041;
}

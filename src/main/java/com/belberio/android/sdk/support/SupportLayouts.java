/*
 * Layout resource ID that SupportActivity passes to setContentView.
 */
package com.belberio.android.sdk.support;

@SuppressWarnings({"unused","WeakerAccess"})
public final class SupportLayouts {

    public static final int activityLayout = 2131492994;
}

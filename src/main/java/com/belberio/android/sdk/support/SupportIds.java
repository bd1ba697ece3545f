/*
 * View IDs SupportActivity looks up for its spinner, message field and send button.
 */
package com.belberio.android.sdk.support;

@SuppressWarnings({"unused","WeakerAccess"})
public final class SupportIds {

    public static final int sendButton = 2131296445;
    public static final int messageInput = 2131296446;
    public static final int categorySpinner = 2131296447;
}

package com.belberio.android.sdk.support;

import com.belberio.equalizerplusforandroidpro.R;

/**
 * String resource ids used by the support form, its confirmation dialog and its email.
 */
@SuppressWarnings({"unused","WeakerAccess"})
public final class SupportStrings {

    public static final int messageTooShort = R.string.sdk_support_message_too_short;
    public static final int bodyHeader = R.string.sdk_support_body_header;
    public static final int dialogTitle = R.string.sdk_support_dialog_title;
    public static final int dialogMessage = R.string.sdk_support_dialog_message;
    /**
     * Format of the mailto URI, with the email, the subject and the body as its three arguments.
     */
    public static final int emailUriFormat = R.string.sdk_support_email_uri_format;
}

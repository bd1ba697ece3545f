package com.belberio.sdk.libappli.support;

import android.app.Activity;
import android.content.Intent;

import com.belberio.sdk.libappli.R;

/**
 * SupportManager: sends the user's support request by mail, with the device information of the
 * application's {@link SupportFactory}.
 */
public class SupportManager {
    private static SupportManager instance = null;

    private SupportFactory supportFactory = null;

    private SupportManager() {
    }

    /**
     * @return the single {@link SupportManager}
     */
    public static synchronized SupportManager getInstance() {
        if (instance == null) {
            instance = new SupportManager();
        }
        return instance;
    }

    /**
     * @param supportFactory {@link SupportFactory} of the application
     */
    public void init(SupportFactory supportFactory) {
        this.supportFactory = supportFactory;
    }

    /**
     * Opens the mail chooser with the support mail: address and subject picked in the support
     * lists, the message then the device information as body.
     *
     * @param activity         {@link Activity} of the caller
     * @param mailAddressIndex index in string_array_support_mail_address; past its end the first
     *                         address is used
     * @param subjectIndex     index in string_array_support_object
     * @param message          {@link String} typed by the user
     */
    public void sendMail(Activity activity, int mailAddressIndex, int subjectIndex, String message) {
        String[] addresses = activity.getResources().getStringArray(R.array.string_array_support_mail_address);
        String[] subjects = activity.getResources().getStringArray(R.array.string_array_support_object);

        String body = message;
        if (supportFactory != null) {
            body += supportFactory.generateDeviceInformation(activity);
        }
        String address = mailAddressIndex < addresses.length ? addresses[mailAddressIndex] : addresses[0];

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjects[subjectIndex]);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(emailIntent,
                activity.getString(R.string.support_intent_chooser)));
    }

    public void release() {
        supportFactory = null;
    }
}

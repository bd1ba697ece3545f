/*
 * Builds support e-mails. generateDeviceInformation assembles a block of application name, version
 * and device details between scissor lines. sendMail appends that block to the user's message,
 * picks the recipient and subject from string-array resources by index, and hands an ACTION_SEND
 * intent to a chooser.
 */
package com.belberio.equalizerplus.support;

import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.sdk.utils.device.DeviceInformation;

/**
 * Helper for the support management in android application
 */
public class SupportHelper {

    public static String generateDeviceInformation(Context context) {
        // The leading blank lines keep the block apart from the user's own text when sendMail
        // appends it to the body.
        String deviceInformation = "\n\n"
                + "----------8<----------"
                + "\n" + context.getString(R.string.support_information)
                + "\n\n"
                + "AppName: " + ApplicationConfig.appName
                + "\n"
                + "AppVersion: " + ApplicationConfig.appVersion
                + "\n\n"
                + DeviceInformation.getInstance().toString()
                + "----------8<----------"
                + "\n";
        return deviceInformation;
    }

    public static void sendMail(Context context,
                                int address,
                                int object,
                                String body) {

        String[] addressArray = context.getResources().getStringArray(R.array.string_array_support_mail_address);
        String[] objectArray = context.getResources().getStringArray(R.array.string_array_support_object);
        String intentChooserTitle = context.getResources().getString(R.string.support_intent_chooser);

        body += generateDeviceInformation(context);

        // email address
        final String index = (address >= addressArray.length ? addressArray[0] : addressArray[address]);
        // An index at or past the end of the array falls back to the first address, e.g. index 3
        // with two addresses picks addressArray[0]; EXTRA_EMAIL takes an array, hence the
        // one-element wrapper.
        final String[] addressMail = {index};

        // Sending mail
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addressMail);
        // The subject index is used as given, so the caller must keep it within the subject array.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, objectArray[object]);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        // A failure to start the chooser is caught and printed, so the caller sees no error.
        try {
            context.startActivity(Intent.createChooser(emailIntent, intentChooserTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

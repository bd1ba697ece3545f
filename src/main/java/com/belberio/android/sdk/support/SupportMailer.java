package com.belberio.android.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry point is builder(email). Its RequestBuilder either shows a confirmation dialog first or
 * opens the form directly.
 */
public final class SupportMailer {

    public static class RequestBuilder {
        protected final String email;
        protected final List<String> categories;
        protected final StringBuilder body;

        private RequestBuilder(String email) {
            // Rejects a null or empty recipient here, so every later intent carries an address.
            if (email == null || TextUtils.isEmpty(email)) {
                throw new IllegalArgumentException("Email can't be null or empty !");
            }
            this.email = email;
            this.categories = new ArrayList<>();
            this.body = new StringBuilder();
        }

        /**
         * The leading blank lines leave room for the user's message. Marker lines enclose the
         * header, the device info and any custom body, in that order.
         */
        private String buildBody(Context context) {
            return "\n\n" +
                "----------8<----------\n" +
                context.getString(SupportStrings.bodyHeader) + "\n\n" +
                DeviceInfo.buildDeviceInfo(context) +
                body +
                "----------8<----------\n";
        }

        /**
         * @param categories Available categories
         */
        @SuppressWarnings("WeakerAccess")
        public RequestBuilder addCategories(String[] categories) {
            // Categories accumulate, so adding the same array twice lists them twice. A null array
            // throws.
            Collections.addAll(this.categories, categories);
            return this;
        }

        public RequestBuilder addDefaultCategories(Context context) {
            return addCategories(context.getResources().getStringArray(SupportArrays.categories));
        }

        /**
         * Adds the default categories, read from the activity's resources.
         */
        public RequestBuilder withActivity(Activity activity) {
            return addDefaultCategories(activity);
        }

        /**
         * Show the support dialog<br>
         * This dialog will allow the user to use a direct support request
         */
        public void show(FragmentActivity activity) {
            // The body, including device info, is captured now, when the dialog is shown, not when
            // the user confirms.
            showDialog(activity,
                activity.getString(SupportStrings.dialogTitle),
                activity.getString(SupportStrings.dialogMessage),
                buildBody(activity));
        }

        /**
         * Show the support dialog<br>
         * This dialog will allow the user to use a direct support request
         */
        @SuppressWarnings("WeakerAccess")
        public void showDialog(FragmentActivity activity, String title, String message, String bodyExtraInformation) {
            // The list is copied into a new array, so later addCategories() calls do not change an
            // open dialog.
            RequestFragment.newInstance(title,
                message,
                email,
                categories.toArray(new String[categories.size()]),
                bodyExtraInformation)
                .show(activity.getSupportFragmentManager(), null);
        }

        /**
         * send the support request via an activity<br>
         */
        public void send(Context context) {
            SupportActivity.start(context,
                email,
                categories.toArray(new String[categories.size()]),
                buildBody(context));
        }
    }

    /**
     * Email, category and message are each URI-encoded before being put into the format, so
     * spaces, '&' or '?' in the message cannot split the resulting URI.
     */
    public static void sendEmail(Context context, String email, String category, String message) {
        Uri uri = Uri.parse(context.getString(SupportStrings.emailUriFormat,
            Uri.encode(email),
            Uri.encode(category),
            Uri.encode(message)));

        // startActivity() throws if no installed app handles ACTION_SENDTO for this URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);

        // Same rule as in SupportActivity.start(): a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Get the support api.<br>
     * Use {@link RequestBuilder#show(FragmentActivity)} to display the support dialog<br>
     * or {@link RequestBuilder#send(Context)} to send an email
     *
     * @param email recipient email
     * @return the support api
     */
    public static RequestBuilder builder(String email) {
        return new RequestBuilder(email);
    }
}

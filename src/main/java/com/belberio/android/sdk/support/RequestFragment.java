/*
 * Confirmation dialog that leads the user to the support screen. Its five values travel only
 * through the arguments Bundle set by newInstance, so they come back when the framework recreates
 * the fragment. onCreateDialog requires all five keys, builds a cancelable alert with the title
 * and message, and on OK starts SupportActivity with the email, categories and extra body text.
 * Cancel only dismisses the dialog.
 */
package com.belberio.android.sdk.support;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class RequestFragment extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreateDialog; both sides must use the
     * same constants.
     */
    protected static final String ARGS_TITLE = "RequestFragment.Args.ARGS_TITLE";
    protected static final String ARGS_MESSAGE = "RequestFragment.Args.ARGS_MESSAGE";
    protected static final String ARGS_EMAIL = "RequestFragment.Args.ARGS_EMAIL";
    protected static final String ARGS_CATEGORIES = "RequestFragment.Args.ARGS_CATEGORIES";
    protected static final String ARGS_BODY_EXTRA_INFORMATION = "RequestFragment.Args.ARGS_BODY_EXTRA_INFORMATION";

    /**
     * Create a new instance of {@link RequestFragment} with its arguments properly initialized.
     */
    public static RequestFragment newInstance(String title,
                                              String message,
                                              String email,
                                              String[] categories,
                                              String bodyExtraInformation) {
        RequestFragment fragment = new RequestFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_MESSAGE, message);
        args.putString(ARGS_EMAIL, email);
        args.putStringArray(ARGS_CATEGORIES, categories);
        args.putString(ARGS_BODY_EXTRA_INFORMATION, bodyExtraInformation);
        // Arguments rather than fields, so the values are restored with the fragment instead of
        // being lost.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();

        // Only the presence of each key is checked; a key stored with a null value passes and its
        // null reaches the builder.
        if (!(args.containsKey(ARGS_TITLE) &&
            args.containsKey(ARGS_MESSAGE) &&
            args.containsKey(ARGS_EMAIL) &&
            args.containsKey(ARGS_CATEGORIES) &&
            args.containsKey(ARGS_BODY_EXTRA_INFORMATION))) {
            throw new IllegalArgumentException("Some arguments are missing. Please use RequestFragment#newInstance(String title, String message, String email, String[] catergories, String bodyExtraInformation)");
        }

        final String title = args.getString(ARGS_TITLE);
        final String message = args.getString(ARGS_MESSAGE);
        final String email = args.getString(ARGS_EMAIL);
        final String[] categories = args.getStringArray(ARGS_CATEGORIES);
        final String bodyExtraInformation = args.getString(ARGS_BODY_EXTRA_INFORMATION);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title)
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The host activity is the context here, so SupportActivity.start adds no
                    // NEW_TASK flag and the support screen joins the current task.
                    SupportActivity.start(getActivity(), email, categories, bodyExtraInformation);
                }
            })
            .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}

package com.belberio.equalizerplus.dialog.confirm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

/**
 * Display a confirmation dialog to the user.
 * <p>
 * To use this class, create it with {@link #newInstance} or {@link #newInstanceWithExtras}, which
 * store following params:
 * <ul>
 *     <li>{@link #ARG_TITLE_RESOURCE_ID}</li>
 *     <li>{@link #ARG_POSITIVE_BUTTON_RESOURCE_ID}</li>
 *     <li>{@link #ARG_NEGATIVE_BUTTON_RESOURCE_ID}</li>
 *     <li>{@link #ARG_MESSAGE}</li>
 * </ul>
 * <p>
 * The hosting activity must implement {@link Callback}.
 */
public class ConfirmationDialogFragment extends DialogFragment {

    /**
     * Interface used to receive callbacks from this class.
     * <p>
     * The hosting activity must implement it.
     */
    public interface Callback {
        /**
         * Callback triggered when the user answer 'yes'.
         *
         * @param requestCode
         *         The request code
         * @param extraBundle
         *         an optional bundle
         */
        void onConfirm(int requestCode, Bundle extraBundle);

        /**
         * Callback triggered when the user answer 'no'.
         *
         * @param requestCode
         *         The request code
         * @param extraBundle
         *         An optional bundle
         */
        void onCancel(int requestCode, Bundle extraBundle);
    }

    /**
     * Argument that stores the resource id of the title text. Must be of type {@code int}
     */
    public static final String ARG_TITLE_RESOURCE_ID = "ConfirmationDialogFragment.Args.ARG_TITLE_RESOURCE_ID";
    /**
     * Argument that stores the resource id of the positive button text. Must be of type {@code int}
     */
    public static final String ARG_POSITIVE_BUTTON_RESOURCE_ID = "ConfirmationDialogFragment.Args.ARG_POSITIVE_BUTTON_RESOURCE_ID";
    /**
     * Argument that stores the resource id of the negative button text. Must be of type {@code int}
     */
    public static final String ARG_NEGATIVE_BUTTON_RESOURCE_ID = "ConfirmationDialogFragment.Args.ARG_NEGATIVE_BUTTON_RESOURCE_ID";
    /**
     * Argument that stores the message of the dialog. Must be of type {@code String}
     */
    public static final String ARG_MESSAGE = "ConfirmationDialogFragment.Args.ARG_MESSAGE";

    /**
     * Set from the host activity in onAttach and cleared in onDetach. Both button callbacks dereference it.
     */
    private Callback listener;

    /**
     * Create a new {@link ConfirmationDialogFragment} with given args.
     *
     * @param requestCode
     *            a unique request code
     *
     * @param titleResId
     *            The resource id of the title
     *
     * @param positiveButtonResId
     *            The resource id of the positive button text
     *
     * @param negativeButtonResId
     *            The resource id of the negative button text
     *
     * @param message
     *            The message of the confirmation dialog.
     *
     * @return A new {@link ConfirmationDialogFragment}
     * @see #validateArgs(Bundle)
     */
    public static ConfirmationDialogFragment newInstance(int requestCode, int titleResId, int positiveButtonResId, int negativeButtonResId, String message) {
        // Same as newInstanceWithExtras with a null extra, so the callbacks receive a null
        // extraBundle.
        return newInstanceWithExtras(requestCode, titleResId, positiveButtonResId, negativeButtonResId, message, null);
    }

    /**
     * Create a new {@link ConfirmationDialogFragment} with given args and an extra {@link Bundle}.
     *
     * @param requestCode
     *            a unique request code
     *
     * @param titleResId
     *            The resource id of the title
     *
     * @param positiveButtonResId
     *            The resource id of the positive button text
     *
     * @param negativeButtonResId
     *            The resource id of the negative button text
     *
     * @param message
     *            The message of the confirmation dialog.
     *
     * @param extraBundle
     *            Extra object to send to the container class.
     *
     * @return A new {@link ConfirmationDialogFragment}
     * @see #validateArgs(Bundle)
     */
    public static ConfirmationDialogFragment newInstanceWithExtras(int requestCode, int titleResId, int positiveButtonResId, int negativeButtonResId, String message, Bundle extraBundle) {
        ConfirmationDialogFragment instance = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        // The request code and extra keys carry the EditTextDialogFragment prefix as literals.
        // validateArgs and onCreateDialog repeat the same strings, so all three places must change together.
        args.putInt("EditTextDialogFragment.Args.ARG_REQUEST_CODE", requestCode);
        args.putInt(ARG_TITLE_RESOURCE_ID, titleResId);
        args.putInt(ARG_POSITIVE_BUTTON_RESOURCE_ID, positiveButtonResId);
        args.putInt(ARG_NEGATIVE_BUTTON_RESOURCE_ID, negativeButtonResId);
        args.putString(ARG_MESSAGE, message);
        // A null extraBundle is allowed here and read back as null in onCreateDialog.
        args.putBundle("EditTextDialogFragment.Args.ARG_EXTRA_BUNDLE", extraBundle);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Validate that all required args where set by method {@link #newInstance}.
     *
     * @param args
     *            The {@link Bundle} to validate.
     */
    private void validateArgs(Bundle args) {
        if (args == null) {
            throw new IllegalArgumentException("Args can't be null.");
        }

        // The extra bundle is not checked, since it is optional.
        if (!args.containsKey("EditTextDialogFragment.Args.ARG_REQUEST_CODE")) {
            throw new IllegalArgumentException("Missing request code. Please use EditTextDialogFragment#newInstance()");
        }

        if (!args.containsKey(ARG_TITLE_RESOURCE_ID)) {
            throw new IllegalArgumentException("Missing title resource id. Please use EditTextDialogFragment#newInstance()");
        }

        if (!args.containsKey(ARG_POSITIVE_BUTTON_RESOURCE_ID)) {
            throw new IllegalArgumentException("Missing positive button resource id. Please use EditTextDialogFragment#newInstance()");
        }

        if (!args.containsKey(ARG_NEGATIVE_BUTTON_RESOURCE_ID)) {
            throw new IllegalArgumentException("Missing negative button resource id. Please use EditTextDialogFragment#newInstance()");
        }

        // putString with a null message still creates the key, so a null message passes this
        // check.
        if (!args.containsKey(ARG_MESSAGE)) {
            throw new IllegalArgumentException("Missing edit text hint resource id. Please use EditTextDialogFragment#newInstance()");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement Callback. Any other host fails here instead of at the first
        // button press.
        if (activity instanceof Callback) {
            listener = (Callback) activity;
        } else {
            throw new IllegalStateException("Activity must implements EditTextDialogFragment#Callback.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference stops the fragment from holding the activity.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments are validated every time the dialog is built, so a missing key fails before
        // any view is created.
        validateArgs(args);

        // These values are final because the anonymous click listeners capture them.
        final int requestCode = args.getInt("EditTextDialogFragment.Args.ARG_REQUEST_CODE");
        final Bundle extraBundle = args.getBundle("EditTextDialogFragment.Args.ARG_EXTRA_BUNDLE");
        int titleResId = args.getInt(ARG_TITLE_RESOURCE_ID);
        int positiveButtonResId = args.getInt(ARG_POSITIVE_BUTTON_RESOURCE_ID);
        int negativeButtonResId = args.getInt(ARG_NEGATIVE_BUTTON_RESOURCE_ID);
        String message = args.getString(ARG_MESSAGE);

        final FragmentActivity activity = getActivity();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setTitle(titleResId).setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positiveButtonResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons return the same request code and extra, so the host can
                        // match the answer to the question it asked.
                        listener.onConfirm(requestCode, extraBundle);
                    }
                })
                .setNegativeButton(negativeButtonResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(requestCode, extraBundle);
                    }
                });

        return dialogBuilder.create();
    }
}

/*
 * Asks the user for one line of text in a DialogFragment. newInstance puts every setting into the
 * fragment's arguments. onCreateDialog builds an EditText and an AlertDialog from those arguments.
 * The positive button reports the typed text only when it is non-empty and otherwise reports a
 * cancel. The negative button, and cancelling by back press or an outside touch, report a cancel
 * too. The listener is looked up from the current activity at each callback, so the fragment keeps
 * no reference to it across recreation.
 */
package com.belberio.equalizerplus.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * Dialog asking for one line of text. The hosting activity, a {@link DialogCallbackListener},
 * gets the typed text, or the cancel, with the request code and the extras the dialog was made
 * with.
 */
public class DialogCallbacks extends DialogFragment {

    private static final String ARG_REQUEST_CODE = "DialogCallbacks.Args.ARG_REQUEST_CODE";
    private static final String ARG_TITLE = "DialogCallbacks.Args.ARG_TITLE";
    private static final String ARG_POSITIVE = "DialogCallbacks.Args.ARG_POSITIVE";
    private static final String ARG_NEGATIVE = "DialogCallbacks.Args.ARG_NEGATIVE";
    private static final String ARG_HINT = "DialogCallbacks.Args.ARG_HINT";
    private static final String ARG_TEXT = "DialogCallbacks.Args.ARG_TEXT";
    private static final String ARG_EXTRAS = "DialogCallbacks.Args.ARG_EXTRAS";

    /**
     * Same as the full overload; the result comes back with null extras.
     */
    public static DialogCallbacks newInstance(int requestCode, int titleRes, int positiveRes,
                                              int negativeRes, int hintRes, String initialText) {
        return newInstance(requestCode, titleRes, positiveRes, negativeRes, hintRes, initialText,
                null);
    }

    /**
     * @param initialText text the field starts with, may be null
     * @param extras      handed back with the result, may be null
     */
    public static DialogCallbacks newInstance(int requestCode, int titleRes, int positiveRes,
                                              int negativeRes, int hintRes, String initialText,
                                              Bundle extras) {
        // The values go into the arguments Bundle rather than fields, so they are still there when
        // the system recreates the fragment.
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_POSITIVE, positiveRes);
        args.putInt(ARG_NEGATIVE, negativeRes);
        args.putInt(ARG_HINT, hintRes);
        args.putString(ARG_TEXT, initialText);
        args.putBundle(ARG_EXTRAS, extras);

        DialogCallbacks dialog = new DialogCallbacks();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final EditText input = new EditText(getContext());
        // Giving the EditText an id lets Android save and restore its typed text, which the
        // savedInstanceState check below relies on.
        input.setId(android.R.id.edit);
        input.setSingleLine();
        input.setHint(args.getInt(ARG_HINT));
        // The initial text is set only on first creation, so a restored dialog keeps what the user
        // had typed instead of resetting it.
        if (savedInstanceState == null && args.getString(ARG_TEXT) != null) {
            input.setText(args.getString(ARG_TEXT));
        }

        return new AlertDialog.Builder(getContext())
                .setTitle(args.getInt(ARG_TITLE))
                .setView(input)
                .setPositiveButton(args.getInt(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogCallbackListener listener = getListener();
                        // Empty input counts as a cancel, but whitespace-only input such as " "
                        // has length 1 and is delivered. With no listener, notifyCancelled also
                        // does nothing.
                        if (listener != null && input.length() > 0) {
                            listener.onDialogResult(args.getInt(ARG_REQUEST_CODE),
                                    input.getText().toString(), args.getBundle(ARG_EXTRAS));
                        } else {
                            notifyCancelled();
                        }
                    }
                })
                .setNegativeButton(args.getInt(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancelled();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached by back press or an outside touch. The buttons dismiss the dialog without
        // cancelling it, so each path reports once.
        super.onCancel(dialog);
        notifyCancelled();
    }

    private void notifyCancelled() {
        DialogCallbackListener listener = getListener();
        if (listener != null) {
            listener.onDialogCancelled(getArguments().getInt(ARG_REQUEST_CODE),
                    getArguments().getBundle(ARG_EXTRAS));
        }
    }

    private DialogCallbackListener getListener() {
        // Gives null when the fragment is detached (no activity) or the activity does not
        // implement the interface; in either case the results are dropped.
        return getActivity() instanceof DialogCallbackListener
                ? (DialogCallbackListener) getActivity() : null;
    }

    /**
     * Implemented by the activities that show this dialog.
     */
    public interface DialogCallbackListener {
        /**
         * The user validated the text.
         */
        void onDialogResult(int requestCode, String input, Bundle extras);

        /**
         * The user dismissed the dialog without validating.
         */
        void onDialogCancelled(int requestCode, Bundle extras);
    }
}

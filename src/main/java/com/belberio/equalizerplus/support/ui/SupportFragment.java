/*
 * Fragment form of the support screen, inflating the same layout as SupportActivity. It keeps a
 * recipient index and a subject index taken from saved state and fragment arguments, and uses the
 * subject to preselect the spinner. The send button or the keyboard Done action submits the
 * message through the SDK's SupportManager only if it has at least MESSAGE_MINIMUM_LENGTH
 * characters; otherwise it shows a toast. The hosting activity captured in onAttach is the context
 * for both.
 */
package com.belberio.equalizerplus.support.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belberio.equalizerplus.R;
import com.belberio.sdk.libappli.support.SupportManager;
import com.belberio.sdk.utils.ui.dialog.ToastUtils;

/**
 * Fragment for Support.
 */
public class SupportFragment extends Fragment {

    public static final String TAG_ADDRESS = "address";
    public static final String TAG_OBJECT = "object";

    public static final int MESSAGE_MINIMUM_LENGTH = 10;

    private View originalView = null;

    private Activity activity = null;

    private EditText editText = null;
    private Spinner spinner = null;
    private int address = 0;
    private int object = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        originalView = inflater.inflate(R.layout.activity_support, container, false);
        // Saved state and then arguments are read before initUI, so the spinner starts at the
        // requested subject index, as onStart later applies the same arguments.
        saveArgs(savedInstanceState);
        saveArgs(getArguments());
        initUI();
        return originalView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Bundle args = getArguments();
        // Applying the arguments again here lets them win over values restored from saved state;
        // the spinner is not reselected, so only the fields change.
        saveArgs(args);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // object holds the index taken from state or arguments; the spinner's current choice is
        // not copied into it.
        savedInstanceState.putInt(TAG_ADDRESS, address);
        savedInstanceState.putInt(TAG_OBJECT, object);
    }

    private void saveArgs(Bundle arguments) {
        // Get log mail address
        if (arguments != null) {
            // Only keys that are present overwrite the fields, e.g. a bundle holding just object =
            // 2 sets object and leaves address as it was.
            if (arguments.containsKey(TAG_ADDRESS)) {
                address = arguments.getInt(TAG_ADDRESS, 0);
            }
            if (arguments.containsKey(TAG_OBJECT)) {
                object = arguments.getInt(TAG_OBJECT, 0);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void submitForm(int mailAddressIndex) {
        final int objectItemIndex = spinner.getSelectedItemPosition();
        final String message = editText.getText().toString();

        // With the limit of 10, "help me" (7 characters) gets the too-short toast and "help me
        // now" (11) is sent.
        if(message != null
                && !message.isEmpty()
                && message.length() >= MESSAGE_MINIMUM_LENGTH) {
            SupportManager.getInstance().sendMail(activity, mailAddressIndex, objectItemIndex, message);
        } else {
            ToastUtils.displayToast(activity, R.string.support_error_message_too_short, Toast.LENGTH_LONG);
        }
    }

    //
    // INIT UI
    //

    private void initUI() {
        // Get EditText view
        editText = (EditText) originalView.findViewById(R.id.editTextBody);
        editText.setOnEditorActionListener(new OnCustomEditorActionListener());

        // Get Spinner view
        spinner = (Spinner) originalView.findViewById(R.id.spinnerObject);
        // Set object number selected by user
        spinner.setSelection(object);

        // Get Button view
        // Add OnClickListener that are proceeds when the button is pushed
        final Button button = (Button) originalView.findViewById(R.id.buttonSend);
        button.setOnClickListener(new OnButtonSendClickListener());
    }

    //
    // INTERNAL CLASS
    //

    class OnCustomEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean consumed = false;
            // Only the Done action submits and consumes the event; other actions return false so
            // the editor handles them normally.
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                consumed = true;
                submitForm(address);
            }
            return consumed;
        }
    }

    class OnButtonSendClickListener implements View.OnClickListener {
        public OnButtonSendClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Sends with the address index from saved state or arguments, which stays 0 when
            // neither supplies one.
            submitForm(address);
        }
    }
}

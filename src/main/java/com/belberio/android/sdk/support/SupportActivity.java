/*
 * Screen where the user picks a category, writes a support message and hands it to an email app.
 * start packs the email, categories and extra body text into the Intent. onCreate requires all
 * three extras, keeps email and extra text in fields, wires both the send button and the keyboard
 * send action to sendRequest, and fills the spinner with the categories. sendRequest checks the
 * message length, then passes the selected category and the message followed by the extra text to
 * SupportMailer.sendEmail.
 */
package com.belberio.android.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    protected static final String EXTRA_CATEGORIES = "SupportActivity.Extras.EXTRA_CATEGORIES";
    protected static final String EXTRA_EMAIL = "SupportActivity.Extras.EXTRA_EMAIL";
    protected static final String EXTRA_BODY_EXTRA_INFORMATION = "SupportActivity.Extras.EXTRA_BODY_EXTRA_INFORMATION";

    protected Spinner spinner;
    protected EditText messageInput;
    protected Button sendButton;

    protected ArrayAdapter<String> categoryAdapter;

    protected String email;
    protected String extraInformation;

    /**
     * Start {@link SupportActivity} from an {@link Activity} or a {@link Context}<br>
     * automatically add the option {@link Intent#FLAG_ACTIVITY_NEW_TASK} if {@code context} isn't an instance of {@link Activity}<br>
     */
    @SuppressWarnings("WeakerAccess")
    public static void start(Context context, String email, String[] categories, String bodyExtraInformation) {
        Intent intent = new Intent(context, SupportActivity.class);
        intent.putExtra(EXTRA_CATEGORIES, categories);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_BODY_EXTRA_INFORMATION, bodyExtraInformation);
        // A context that is not an Activity has no task to start into, so the new task flag is
        // required; from an Activity the screen joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected void sendRequest() {
        String message = messageInput.getText().toString();

        // Messages shorter than ten characters only show a toast: "help me" (7 characters) is
        // rejected, "please help" (11) is sent.
        if (TextUtils.isEmpty(message) || message.length() < 10) {
            Toast.makeText(this, SupportStrings.messageTooShort, Toast.LENGTH_SHORT).show();
        } else {
            // The extra text is appended right after the user's text; when it comes from
            // SupportMailer it begins with blank lines and a divider, which keeps the two apart.
            String category = (String) spinner.getSelectedItem();
            SupportMailer.sendEmail(this, email, category, message + extraInformation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which look up views inside
        // it.
        setContentView(SupportLayouts.activityLayout);

        Intent intent = getIntent();
        // Any of the three extras missing raises this error, although its message names only the
        // categories.
        if (!intent.hasExtra(EXTRA_CATEGORIES) || !intent.hasExtra(EXTRA_EMAIL) || !intent.hasExtra(EXTRA_BODY_EXTRA_INFORMATION)) {
            throw new IllegalArgumentException("No categories were found. Please use SupportActivity#start(Context, String, String[], String)");
        }

        String[] categories = intent.getStringArrayExtra(EXTRA_CATEGORIES);
        email = intent.getStringExtra(EXTRA_EMAIL);
        extraInformation = intent.getStringExtra(EXTRA_BODY_EXTRA_INFORMATION);

        spinner = findViewById(SupportIds.categorySpinner);
        messageInput = findViewById(SupportIds.messageInput);
        sendButton = findViewById(SupportIds.sendButton);

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard send action triggers sending; returning false for other
                // actions leaves them to the default editor handling.
                if (i == EditorInfo.IME_ACTION_SEND) {
                    sendRequest();
                    return true;
                } else {
                    return false;
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });

        // simple_spinner_item styles the closed spinner and the dropdown resource styles the open
        // list.
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(categoryAdapter);
    }
}

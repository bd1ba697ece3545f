/*
 * Standalone support screen that reads a recipient index and a subject index from its launching
 * intent and preselects that subject in the spinner. On the send button it passes the typed body
 * and the current spinner position to SupportHelper.sendMail. It registers with UIManager in
 * onCreate and unregisters in onDestroy, and it finishes when the action bar Home button is
 * pressed or destroyActivity is called.
 */
package com.belberio.equalizerplus.support.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.support.SupportHelper;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.sdk.libappli.activities.IActivityManaged;
import com.belberio.sdk.libappli.activities.UIManager;

/**
 * Activity for Support.
 */
public class SupportActivity extends AppCompatActivity
        implements IActivityManaged {

    private static final String TAG = "SupportActivity";

    private EditText editText;
    private Spinner spinner;

    public static final String TAG_ADDRESS = "address";
    public static final String TAG_OBJECT = "object";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        // Get log mail address
        final Intent intent = getIntent();
        // Both extras default to 0 when absent, which selects the first address and the first
        // subject.
        final int address = intent.getIntExtra(TAG_ADDRESS, 0);
        final int object = intent.getIntExtra(TAG_OBJECT, 0);

        // Get EditText view
        editText = (EditText) findViewById(R.id.editTextBody);

        // Get Spinner view
        spinner = (Spinner) findViewById(R.id.spinnerObject);
        // Set object number selected by user
        spinner.setSelection(object);

        // Get Button view
        // Add OnClickListener that are proceeds when the button is pushed
        final Button button = (Button) findViewById(R.id.buttonSend);
        // The address is fixed here for the listener's lifetime, while the subject is read again
        // at click time so the user can still change it.
        button.setOnClickListener(new OnButtonSendClickListener(address));

        // Show Action Bar with the Home button
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Register to UIManger
        UIManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister to UIManger
        UIManager.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.logInfo(TAG, "onOptionsItemSelected");

        boolean consumed;
        switch (item.getItemId()) {
            // Home closes this screen by finishing it rather than by navigating to a parent; every
            // other item goes to the default handling.
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    class OnButtonSendClickListener implements View.OnClickListener {
        private int address;

        public OnButtonSendClickListener(int address) {
            this.address = address;
        }

        @Override
        public void onClick(View view) {
            final int object = spinner.getSelectedItemPosition();
            final String body = editText.getText().toString();
            // No minimum length is checked here, unlike in SupportFragment, so an empty body is
            // sent as well.
            SupportHelper.sendMail(SupportActivity.this, address, object, body);
        }
    }

    @Override
    public void destroyActivity() {
        // The IActivityManaged hook simply finishes the activity.
        finish();
    }
}

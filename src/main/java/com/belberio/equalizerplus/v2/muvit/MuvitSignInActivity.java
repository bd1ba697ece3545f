/*
 * Collects an email and password, passes them to the login presenter and reflects the result. The
 * presenter reports back through the MuvitLoginView methods. showLoading locks the form while a
 * request runs, and each result method sets or clears field errors and unlocks the form; on
 * success the device selection screen opens and this one closes. The create-account and
 * forgot-password views reach their web pages through the presenter, not directly. onCreate binds
 * the input fields before any click can reach the listener and creates the presenter last;
 * onDestroy stops it.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.belberio.equalizerplus.internal.checks.Preconditions;
import com.belberio.equalizerplusforandroidpro.R;

public class MuvitSignInActivity extends AppCompatActivity
        implements MuvitLoginView {

    /**
     * Created at the end of onCreate and stopped in onDestroy.
     */
    private MuvitLoginPresenter presenter;

    private View progressBar;
    private Button connectButton;

    private EditText emailField;
    private EditText passwordField;

    /**
     * One listener serves three views: the create-account view calls presenter.showSignInForm and
     * the forgot-password view calls presenter.showSignUpForm, as written below.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.activity_muvit_login_connect:
                        // The raw text is passed on without trimming or emptiness checks.
                        presenter.signIn(emailField.getText().toString(),
                                passwordField.getText().toString());
                        break;
                    case R.id.activity_muvit_login_create_account:
                        presenter.showSignInForm();
                        break;
                    case R.id.activity_muvit_login_forgot_password:
                        presenter.showSignUpForm();
                        break;
                }
            }
        };
    }

    private void bindViews(View.OnClickListener listener) {
        connectButton = findViewById(R.id.activity_muvit_login_connect);
        connectButton.setOnClickListener(listener);
        progressBar = findViewById(R.id.activity_muvit_login_connect_progress_bar);
        findViewById(R.id.activity_muvit_login_create_account).setOnClickListener(listener);

        TextView forgotPassword = findViewById(R.id.activity_muvit_login_forgot_password);
        // OR-ing in the underline flag keeps the paint flags that were already set.
        forgotPassword.setPaintFlags(forgotPassword.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        forgotPassword.setOnClickListener(listener);
    }

    private void bindInputFields() {
        emailField = findViewById(R.id.activity_muvit_login_email);
        passwordField = findViewById(R.id.activity_muvit_login_password);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_muvit_login_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Loading clears old errors, blanks the button text while the progress bar shows, and disables
     * the inputs so the submitted values cannot be edited mid-request. The false branch does not
     * touch errors, so messages set just before calling it stay visible.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            emailField.setError(null);
            passwordField.setError(null);
            connectButton.setEnabled(false);
            connectButton.setText(null);
            progressBar.setVisibility(View.VISIBLE);
            emailField.setEnabled(false);
            passwordField.setEnabled(false);
        } else {
            connectButton.setEnabled(true);
            connectButton.setText(getString(R.string.activity_muvit_sign_in_connect_button));
            progressBar.setVisibility(View.GONE);
            emailField.setEnabled(true);
            passwordField.setEnabled(true);
        }
    }

    public static void start(Context context) {
        Preconditions.requireNotNull(context);
        Intent intent = new Intent(context, MuvitSignInActivity.class);
        // If we are not running from an activity, we need to add flag activity new task
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK opens the browser in its own task.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public void showSignInForm() {
        setLoading(false);
        // Unlocks the form and opens the fixed web page in a browser.
        openUrl("http://partner.example/muvit/registerproduct");
    }

    @Override
    public void showServerError() {
        // The same message goes on both fields; setLoading(false) below keeps both, since it does
        // not clear errors.
        emailField.setError(getString(R.string.activity_muvit_sign_in_error_email_password));
        passwordField.setError(getString(R.string.activity_muvit_sign_in_error_email_password));

        setLoading(false);
    }

    @Override
    public void showSignedIn() {
        // Starting from an activity means start adds no task flags; finishing removes the sign-in
        // screen from the back stack.
        MuvitDevicesSelectionActivity.start(this);
        setLoading(false);
        finish();
    }

    @Override
    public void showConnectionError() {
        // Connection failures put the generic message on the email field only and clear any
        // password error.
        emailField.setError(getString(R.string.oops_something_went_wrong));
        passwordField.setError(null);
        setLoading(false);
    }

    @Override
    public void showAccessDenied() {
        // too much devices
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The positive button opens the same web page as showSignInForm; the negative button only
        // dismisses the dialog.
        alertDialog.setMessage(getString(R.string.activity_muvit_sign_in_error_too_much_devices));
        alertDialog.setPositiveButton(R.string.activity_muvit_sign_in_dashboard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUrl("http://partner.example/muvit/registerproduct");
            }
        });
        alertDialog.setNegativeButton(android.R.string.ok, null);
        alertDialog.show();

        // Clears both errors after the dialog is shown, so only the dialog reports this case.
        emailField.setError(null);
        passwordField.setError(null);
        setLoading(false);
    }

    @Override
    public void showSignUpForm() {
        setLoading(false);
        // Same page as showSignInForm, with a reset=true query parameter added.
        openUrl("http://partner.example/muvit/registerproduct?reset=true");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muvit_sign_in);
        View.OnClickListener listener = createClickListener();
        setupToolbar();
        // bindInputFields runs before bindViews registers the listener, so emailField and
        // passwordField are set before a connect click can read them; setLoading needs both fields
        // as well.
        bindInputFields();
        bindViews(listener);

        // Created last, after every view it can update through this activity is bound.
        presenter = new MuvitLoginPresenter(this, MuvitManagers.getManager(this));
    }

    @Override
    protected void onDestroy() {
        // stop runs before super.onDestroy, while this activity still exists.
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Checks that the confirmation dialog reports each button press back to the activity that shows
 * it. A small host activity implements the dialog's callback and appends each answer to one shared
 * text. A single assertion at the end then checks both the order and the content of the two calls:
 * first a positive press with extras, then a negative press without them.
 */
package com.belberio.equalizerplus.dialog.confirm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The confirmation dialog's buttons reach the hosting activity with the request code and extras.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationDialogFragmentTest {

    public static class Host extends AppCompatActivity implements ConfirmationDialogFragment.Callback {
        final StringBuilder answers = new StringBuilder();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, which is where the activity's window takes
            // its theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onConfirm(int requestCode, Bundle extraBundle) {
            // Records the request code and the "name" extra, so the first press is written as
            // "confirm 20 Road trip;".
            answers.append("confirm ").append(requestCode).append(' ').append(extraBundle.getString("name")).append(';');
        }

        @Override
        public void onCancel(int requestCode, Bundle extraBundle) {
            // Appends the whole bundle rather than one key; the dialog built with newInstance
            // passes none, so this gives "cancel 10 null;".
            answers.append("cancel ").append(requestCode).append(' ').append(extraBundle).append(';');
        }
    }

    @Test
    public void buttonsReachTheListener() {
        Host host = Robolectric.setupActivity(Host.class);
        Bundle extras = new Bundle();
        extras.putString("name", "Road trip");
        ConfirmationDialogFragment.newInstanceWithExtras(20, R.string.app_name, android.R.string.ok,
                android.R.string.cancel, "Delete?", extras).show(host.getSupportFragmentManager(), "confirm");
        click(DialogInterface.BUTTON_POSITIVE);

        // The second dialog reuses the tag "confirm"; click always acts on the most recently shown
        // dialog, so each press reaches the dialog built just before it.
        ConfirmationDialogFragment.newInstance(10, R.string.app_name, android.R.string.ok,
                android.R.string.cancel, "Delete?").show(host.getSupportFragmentManager(), "confirm");
        click(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("confirm 20 Road trip;cancel 10 null;", host.answers.toString());
    }

    private static void click(int button) {
        // Idling first lets the fragment transaction queued by show run and create the dialog; the
        // second idle runs whatever the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

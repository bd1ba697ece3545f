/*
 * Checks the two paths that build a support mail. The first test opens the support form from the
 * settings and checks that a short message only raises a toast. It then sends a valid message and
 * unpacks the chooser intent to check the recipients, the subject from the chosen spinner
 * position, and the body: the message followed by a device information block between BLOCK lines.
 * The second test opens the rating dialog, follows its improvements button to SupportActivity and
 * checks the subject that screen sends when the spinner is never touched.
 */
package com.belberio.equalizerplus.support.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.popup.ratings.RatingsDialog;
import com.belberio.equalizerplus.settings.newversion.SettingsActivity;
import com.belberio.equalizerplus.settings.newversion.SettingsScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The support mail: the settings' support form, and the support screen of the rating popup.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    /**
     * The separator line that opens and closes the device information block at the end of the mail
     * body.
     */
    private static final String BLOCK = "----------8<----------";

    private AppStart app = new AppStart();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void supportFormRefusesAShortMessageAndMailsAValidOneWithTheDeviceInformation() {
        MainActivity main = app.start();
        SettingsActivity settings = SettingsScreen.open(main);
        SettingsScreen.click(settings, R.string.settings_item_support);
        shadowOf(Looper.getMainLooper()).idle();
        // After the support item is clicked and the looper idled, the form must be the fragment
        // shown in fragmentContainer.
        Fragment form = settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(form instanceof SupportFragment);
        View view = form.getView();
        EditText message = (EditText) view.findViewById(R.id.editTextBody);
        Spinner subject = (Spinner) view.findViewById(R.id.spinnerObject);

        // "Too short" (9 characters) is refused with a toast and nothing is started, while the
        // 21-character message below is accepted.
        message.setText("Too short");
        view.findViewById(R.id.buttonSend).performClick();
        assertEquals(settings.getString(R.string.support_error_message_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Spinner position 2 must become the subject, which is entry 2 of
        // string_array_support_object.
        subject.setSelection(2);
        message.setText("No sound after a call");
        view.findViewById(R.id.buttonSend).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The ACTION_SEND mail is wrapped in the chooser intent's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(settings.getResources().getStringArray(R.array.string_array_support_mail_address),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(settings.getResources().getStringArray(R.array.string_array_support_object)[2],
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the message, a blank line, BLOCK, device lines including AppName, BLOCK
        // again, then a final newline.
        assertTrue(body.startsWith("No sound after a call\n\n" + BLOCK));
        assertTrue(body.contains("AppName: " + ApplicationConfig.appName));
        assertTrue(body.endsWith(BLOCK + "\n"));
    }

    @Test
    public void ratingPopupsSupportScreenMailsWithTheSubjectItPicked() {
        MainActivity main = app.start();
        // Empties the queue of started intents (the first start's tutorial and any others), so the
        // next intent read is the one the rating dialog starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the first start's tutorial
        }
        RatingsDialog ratings = new RatingsDialog(main, 5, 4.0f);
        ratings.show();
        // The improvements button starts SupportActivity.
        ratings.findViewById(R.id.buttonImprovements).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), intent.getComponent().getClassName());
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();

        ((EditText) support.findViewById(R.id.editTextBody)).setText("Please add presets");
        support.findViewById(R.id.buttonSend).performClick();

        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The spinner was never touched, so subject entry 1 is the one selected on the rating
        // path.
        assertEquals(support.getResources().getStringArray(R.array.string_array_support_object)[1],
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please add presets\n\n" + BLOCK));
    }
}

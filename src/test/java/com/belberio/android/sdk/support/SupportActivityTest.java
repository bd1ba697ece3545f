/*
 * Drives the support form end to end: the mailer's send() records an intent on the host, and the
 * SupportActivity is built from that intent, so its extras configure the form. The form is then
 * submitted twice on the same instance: first with a text it must refuse, then with a category and
 * an accepted text. The mailto intent from the second submission is checked for address, subject
 * and body.
 */
package com.belberio.android.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Spinner;

import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The support form: a short message is refused, a valid one goes out as a mail to the support
 * address with the picked category as subject and the device information after the message.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Test
    public void refusesAShortMessageAndMailsAValidOne() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // send(host) does not open the form here; the intent it starts is queued on the host's
        // shadow and picked up on the next line. The selection of entry 1 below needs at least two
        // categories.
        SupportMailer.builder("help@app.example").addDefaultCategories(host).send(host);
        SupportActivity form = Robolectric.buildActivity(SupportActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EditText message = (EditText) form.findViewById(R.id.sdk_support_message_input);

        // Whatever length rule the form applies, this text must fall on the refused side and the
        // later text on the accepted side.
        message.setText("Too short");
        form.findViewById(R.id.sdk_support_send_button).performClick();
        assertEquals(form.getString(R.string.sdk_support_message_too_short), ShadowToast.getTextOfLatestToast());
        // A refused message starts nothing, so the intent read below can only come from the second
        // click.
        assertNull(shadowOf(form).getNextStartedActivity());

        ((Spinner) form.findViewById(R.id.sdk_support_category_spinner)).setSelection(1);
        message.setText("No sound after a call");
        form.findViewById(R.id.sdk_support_send_button).performClick();

        Intent mail = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri uri = mail.getData();
        assertEquals("mailto", uri.getScheme());
        // For "mailto:address?subject=…&body=…" the scheme-specific part is everything after
        // "mailto:", so the text before '?' is the address alone.
        assertEquals("help@app.example", uri.getSchemeSpecificPart().split("\\?")[0]);
        // A mailto Uri is opaque and getQueryParameter throws on non-hierarchical URIs, so the
        // encoded query is grafted onto a throwaway http URL to decode its parameters.
        assertEquals(form.getResources().getStringArray(R.array.sdk_support_categories)[1],
                Uri.parse("http://x/?" + uri.getEncodedQuery()).getQueryParameter("subject"));
        String body = Uri.parse("http://x/?" + uri.getEncodedQuery()).getQueryParameter("body");
        // Index 0 means the body starts with the typed message, followed by a blank line and the
        // cut line; the device information after it is not checked.
        assertEquals(0, body.indexOf("No sound after a call\n\n----------8<----------\n"));
    }
}

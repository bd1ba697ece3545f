/*
 * Drives the settings screen row by row with Robolectric and checks each row's effect. It then
 * starts the screen again to confirm the stored choices come back. start() clears App's static
 * instance before building the activity, so each launch reads the stored state anew, as a new
 * process would. click() runs the main looper after each click, so posted work and dialogs are
 * done before anything is asserted. The single test depends on its order: the choices made first
 * are the ones checked after the second start().
 */
package com.belberio.equalizerplus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belberio.equalizerplus.util.PresetPreferences;
import com.belberio.equalizerplus.v2.muvit.MuvitSignInActivity;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.model.App;

/**
 * The later version's settings: each row does what it says, and the choices are shown again
 * after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the settings in a new process: the source manager is made again on this context. */
    private ActivityController<SettingsActivity> start() {
        // Nulling the static field makes App.getInstance(app) on the next line build a new
        // instance. The settings written by the first activity are then read back from storage,
        // not kept in memory; without this step the restart checks could pass even if nothing were
        // persisted.
        ReflectionHelpers.setStaticField(App.class, "instance", null);
        App.getInstance(app);
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    private static void click(SettingsActivity settings, int id) {
        click(settings.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs whatever the click posted, so checkbox states, dialogs and
        // started intents are in place when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(SettingsActivity settings, int id) {
        return ((CheckBox) settings.findViewById(id)).isChecked();
    }

    @Test
    public void eachRowDoesItsJobAndTheChoicesAreKept() {
        ActivityController<SettingsActivity> controller = start();
        SettingsActivity settings = controller.get();
        // Defaults: network visibility starts unchecked and cover art starts checked; the clicks
        // below flip both.
        assertFalse(checked(settings, R.id.activity_settings_network_visibility_checkbox));
        assertTrue(checked(settings, R.id.activity_settings_cover_art_checkbox));

        click(settings, R.id.activity_settings_network_visibility);
        assertTrue(checked(settings, R.id.activity_settings_network_visibility_checkbox));
        assertTrue(App.getInstance().isNetworkVisible());

        click(settings, R.id.activity_settings_network_device_name);
        // The device-name row opens an AlertDialog whose text field has the id android.R.id.edit;
        // its positive button commits the typed name to App.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Kitchen");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Kitchen", App.getInstance().getDeviceName());

        click(settings, R.id.activity_settings_cover_art);
        assertFalse(checked(settings, R.id.activity_settings_cover_art_checkbox));
        // Unchecking the cover-art row turns the local-only cover preference on, so the checkbox
        // and the stored flag read in opposite senses.
        assertTrue(PresetPreferences.isOnlyLocalCoverUsed(app));

        // Rows that leave the screen are checked through the application shadow's queue of started
        // intents, which hands back one intent per call.
        click(settings, R.id.activity_settings_muvit);
        assertEquals(MuvitSignInActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(settings, R.id.activity_settings_tos);
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse("http://app.example/terms-of-use"), terms.getData());

        View dataCollection = settings.findViewById(R.id.activity_settings_data_collection_content);
        // The data-collection row toggles its content between visible and gone, so two clicks
        // bring it back to hidden.
        click(settings, R.id.activity_settings_data_collection);
        assertEquals(View.VISIBLE, dataCollection.getVisibility());
        click(settings, R.id.activity_settings_data_collection);
        assertEquals(View.GONE, dataCollection.getVisibility());

        // Ending the first activity's lifecycle and then calling start() mimics leaving and
        // reopening the app. The three checks that follow show that the visibility, the name and
        // the cover choice all survive.
        controller.pause().stop().destroy();
        settings = start().get();
        assertTrue(checked(settings, R.id.activity_settings_network_visibility_checkbox));
        assertEquals("Kitchen", ((TextView) settings.findViewById(R.id.activity_settings_network_device_name_subtitle)).getText().toString());
        assertFalse(checked(settings, R.id.activity_settings_cover_art_checkbox));
    }
}

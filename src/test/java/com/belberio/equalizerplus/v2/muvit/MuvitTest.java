/*
 * Runs the headphone-account sign-in flow under Robolectric against a local account server that
 * allows one device per account. Retrofit makes real network calls, and their callbacks are posted
 * to the main looper. Setup clears the static singletons the flow caches, points the
 * configuration's login and base URLs at the server, and fixes the device id. signIn types the
 * credentials, clicks connect and polls the looper until the button is enabled again. The tests
 * follow a success into device selection, preset choice and sign-out, and check both refusals: a
 * wrong password and an account already at its device limit.
 */
package com.belberio.equalizerplus.v2.muvit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.model.ProductManager;
import com.belberio.equalizerplus.network.RetrofitProvider;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplusforandroidpro.R;
import com.belberio.stubs.server.MuvitServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Muvit, against the account server's stand-in (one device per account): sign-in shows the
 * headphone models, a model selects its preset, sign-out closes them; a wrong password and a
 * device beyond the limit are refused with their messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MuvitTest {

    private static final String EMAIL = "listener@mail.example";
    private static final String PASSWORD = "secret";

    private final Application app = RuntimeEnvironment.getApplication();
    private MuvitServer server;

    @Before
    public void startServer() throws Exception {
        // The argument is the per-account device limit that the second test runs into. One account
        // is then registered with the password used by the tests.
        server = MuvitServer.start(1);
        server.addAccount(EMAIL, PASSWORD);
        ApplicationConfig.muvitLoginUrl = server.getLoginUrl();
        ApplicationConfig.muvitServerUrl = server.getBaseUrl();
        // ANDROID_ID is the identity the server records for this device, and the first test
        // expects exactly this value in the account's device list.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");

        // A new process: no manager, presets, products or Retrofit from an earlier test. The
        // products are set up as the app's start does; Retrofit answers on the main thread, as on
        // Android.
        ReflectionHelpers.setStaticField(MuvitManagers.class, "manager", null);
        // Each cached instance is nulled so that it is rebuilt against this test's server and
        // configuration, not kept from whatever an earlier test gave it.
        ReflectionHelpers.setStaticField(MuvitManagers.class, "api", null);
        ReflectionHelpers.setStaticField(EqualizerManagerHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(ProductManager.class, "instance", null);
        ProductManager.initialize(app, () -> { });
        // RetrofitFactory is reached by name. Its cached instance is cleared first so that
        // getRetrofit builds one from the URLs just set. The copy rebuilt with a main-thread
        // callback executor is then stored back in its place.
        Class<?> factory = Class.forName("com.belberio.equalizerplus.network.RetrofitFactory");
        ReflectionHelpers.setStaticField(factory, "retrofit", null);
        Handler main = new Handler(Looper.getMainLooper());
        ReflectionHelpers.setStaticField(factory, "retrofit",
                RetrofitProvider.getRetrofit().newBuilder().callbackExecutor(main::post).build());
    }

    @After
    public void stopServer() {
        // Each test starts its own server in startServer, so each one is stopped here.
        server.stop();
    }

    private MuvitSignInActivity openSignIn() {
        MuvitSignInActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MuvitSignInActivity.class, intent).setup().get();
    }

    /** Types the account and signs in, then waits for the server's answer to be shown. */
    private void signIn(MuvitSignInActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.activity_muvit_login_email)).setText(EMAIL);
        ((EditText) screen.findViewById(R.id.activity_muvit_login_password)).setText(password);
        TextView connect = (TextView) screen.findViewById(R.id.activity_muvit_login_connect);
        connect.performClick();
        // The button is disabled right after the click while the request is in flight. Its
        // re-enabling is taken as the sign that the answer was handled, whether it was a success
        // or a refusal.
        assertFalse(connect.isEnabled());
        waitUntil(connect::isEnabled);
    }

    /**
     * Polls at most 500 times with 20 ms sleeps, about ten seconds in all. Each round idles the
     * main looper so posted Retrofit callbacks run. The sleep gives the network thread time,
     * because idling does not wait for it.
     */
    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no answer from the server");
    }

    @Test
    public void signInShowsTheModelsAModelSelectsItsPresetAndSignOutCloses() {
        MuvitSignInActivity signIn = openSignIn();
        signIn(signIn, PASSWORD);

        assertTrue(signIn.isFinishing());
        // Signing in registers this device with the account, so the server now lists exactly
        // phone-1.
        assertEquals(Arrays.asList("phone-1"), server.getDevices(EMAIL));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MuvitDevicesSelectionActivity.class.getName(), intent.getComponent().getClassName());
        MuvitDevicesSelectionActivity devices = Robolectric.buildActivity(MuvitDevicesSelectionActivity.class, intent).setup().get();
        // The looper is idled once more so work posted while the selection screen was set up has
        // run before its rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) devices.findViewById(R.id.activity_muvit_device_selection_recycler_view);
        // Thirteen models are expected in the list, and the row at position 1 is the one clicked
        // below.
        assertEquals(13, list.getAdapter().getItemCount());

        TextView hd2 = (TextView) list.getLayoutManager().findViewByPosition(1);
        assertEquals("Muvit HD2", hd2.getText().toString());
        hd2.performClick();
        EqualizerManager presets = EqualizerManagerHolder.getInstance(app);
        // Clicking a model both adds and selects a preset named after it, with id -301.
        assertEquals(-301, presets.getSelectedPreset().getId());
        assertEquals("Muvit HD2", presets.getSelectedPreset().getName());

        devices.findViewById(R.id.activity_muvit_device_selection_sign_out).performClick();
        assertTrue(devices.isFinishing());
        // Sign-out removes that preset again. A fresh sign-in screen then stays open and starts
        // nothing, so no signed-in session is left.
        assertNull(presets.getPresetById(-301));
        MuvitSignInActivity again = openSignIn();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordAndADeviceBeyondTheLimitAreRefused() {
        MuvitSignInActivity screen = openSignIn();
        signIn(screen, "wrong");
        EditText password = (EditText) screen.findViewById(R.id.activity_muvit_login_password);
        // A wrong password is reported as an error on the password field, not in a dialog.
        assertEquals(app.getString(R.string.activity_muvit_sign_in_error_email_password), password.getError().toString());

        // A second device fills the single slot, so the right password now fails on the limit. The
        // message comes in a dialog, the sign-in screen stays open and no user is stored.
        server.addDevice(EMAIL, "other-phone");
        signIn(screen, PASSWORD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.activity_muvit_sign_in_error_too_much_devices),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
        assertNull(MuvitManagers.getManager(app).getUser());
    }
}

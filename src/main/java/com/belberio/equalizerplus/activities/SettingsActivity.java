/*
 * Settings screen whose rows each toggle or edit one app-level setting. onCreate binds the rows
 * and seeds each checkbox and the device-name subtitle from the current stored values. It hides
 * the network rows when the feature flag is off and then hands the screen to
 * SettingsActivityHooks. Clicks go first to the hooks and otherwise through one switch. The
 * device-name row opens a text dialog whose result comes back through onDialogResult under request
 * code 30.
 */
package com.belberio.equalizerplus.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.belberio.equalizerplus.dialogs.DialogCallbacks;
import com.belberio.equalizerplus.util.FeatureFlags;
import com.belberio.equalizerplus.util.PresetPreferences;
import com.belberio.equalizerplus.util.SettingsActivityHooks;
import com.belberio.equalizerplus.v2.muvit.MuvitSignInActivity;
import com.belberio.equalizerplusforandroidpro.R;

import app.cache.CoverCache;
import app.model.App;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener,
        DialogCallbacks.DialogCallbackListener {

    private CheckBox networkVisibilityCheckBox;

    private TextView deviceNameView;
    private CheckBox coverArtCheckBox;

    private void showEditDeviceNameDialog() {

        // Request code 30 must match the check in onDialogResult; the text field is prefilled with
        // the current device name.
        DialogCallbacks.newInstance(
                30 /*request code*/,
                R.string.dialog_edit_device_name_title,
                R.string.dialog_edit_device_name_positive_button,
                android.R.string.cancel,
                R.string.dialog_edit_device_name_hint,
                App.getInstance().getDeviceName())
                .show(getSupportFragmentManager(), null);
    }

    private void openMuvitSignIn() {
        MuvitSignInActivity.start(this);
    }

    private void openTermsOfUse() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag lets the viewing app open in its own task.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setData(Uri.parse("http://app.example/terms-of-use"));
        startActivity(browserIntent);
    }

    private void toggleCoverArt() {
        // The cover-art checkbox shows the inverse of the local-cover preference. The toggle flips
        // the stored value, and only if the save succeeds does it update the cover cache and the
        // checkbox.
        final boolean activated = !PresetPreferences.isOnlyLocalCoverUsed(this);
        // For example, with local-only currently false, activated becomes true. Once that is
        // saved, the cache switches to local covers and the checkbox unchecks; a failed save
        // changes neither.
        final boolean isSaved = PresetPreferences.setOnlyLocalCoverUsed(this, activated);
        if (isSaved) {
            CoverCache.setUseOnlyLocalCover(activated);
            coverArtCheckBox.setChecked(!activated);
        }
    }

    private void toggleDataCollection() {
        final View dataCollectionContent = findViewById(R.id.activity_settings_data_collection_content);
        // GONE collapses the section so it takes no layout space, and the next click shows it
        // again.
        if (dataCollectionContent.getVisibility() == View.VISIBLE) {
            dataCollectionContent.setVisibility(View.GONE);
        } else {
            dataCollectionContent.setVisibility(View.VISIBLE);
        }
    }

    private void toggleNetworkVisibility() {

        // Reads the stored value, writes its inverse and shows the new value in the checkbox; for
        // example, visible true becomes false and the box unchecks.
        boolean checked = App.getInstance().isNetworkVisible();

        App.getInstance().setNetworkVisible(!checked);
        networkVisibilityCheckBox.setChecked(!checked);
    }

    @Override
    public void onDialogCancelled(int requestCode, Bundle extras) {
        // do nothing
    }

    @Override
    public void onDialogResult(int requestCode, String input, Bundle extras) {
        // Other request codes are ignored. The setting and subtitle change only when the entered
        // name differs from the stored one.
        if (requestCode == 30) {
            if (!App.getInstance().getDeviceName().equals(input)) {
                App.getInstance().setDeviceName(input);
                deviceNameView.setText(input);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The hooks get the first chance at every click, and a true return skips the switch below,
        // so they can handle rows the switch does not know.
        if (SettingsActivityHooks.onSettingsItemClick(this, v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.activity_settings_network_visibility:
                toggleNetworkVisibility();
                break;

            case R.id.activity_settings_network_device_name:
                showEditDeviceNameDialog();
                break;

            case R.id.activity_settings_cover_art:
                toggleCoverArt();
                break;
            case R.id.activity_settings_muvit:
                openMuvitSignIn();
                break;

            case R.id.activity_settings_tos:
                openTermsOfUse();
                break;

            case R.id.activity_settings_data_collection:
                toggleDataCollection();
                break;

            default:
                // Any other view given this listener throws here unless the hooks claimed it
                // first.
                throw new IllegalArgumentException("Unsupported view clicked. Found: " + v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_rows);

        final Toolbar toolbar = findViewById(R.id.activity_settings_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final View networkVisibilityItem = findViewById(R.id.activity_settings_network_visibility);
        networkVisibilityCheckBox =
                (CheckBox) findViewById(R.id.activity_settings_network_visibility_checkbox);

        final View deviceNameSettings = findViewById(R.id.activity_settings_network_device_name);
        deviceNameView = findViewById(R.id.activity_settings_network_device_name_subtitle);

        final View coverArt = findViewById(R.id.activity_settings_cover_art);
        coverArtCheckBox = findViewById(R.id.activity_settings_cover_art_checkbox);

        networkVisibilityItem.setOnClickListener(this);
        deviceNameSettings.setOnClickListener(this);
        coverArt.setOnClickListener(this);

        findViewById(R.id.activity_settings_muvit).setOnClickListener(this);
        findViewById(R.id.activity_settings_tos).setOnClickListener(this);

        final View dataCollection = findViewById(R.id.activity_settings_data_collection);
        dataCollection.setOnClickListener(this);

        // With the flag off, both network rows disappear and their checkbox is never seeded; the
        // device-name subtitle below is still filled.
        if (!FeatureFlags.isFeatureEnabled()) {
            networkVisibilityItem.setVisibility(View.GONE);
            deviceNameSettings.setVisibility(View.GONE);
        } else {
            final boolean networkEnabled = App.getInstance().isNetworkVisible();
            networkVisibilityCheckBox.setChecked(networkEnabled);
        }

        String deviceName = App.getInstance().getDeviceName();
        deviceNameView.setText(deviceName);

        coverArt.setVisibility(View.VISIBLE);
        // Checked means covers beyond local ones are allowed, which is the inverse of the stored
        // preference that toggleCoverArt flips.
        final boolean coverArtEnabled = !PresetPreferences.isOnlyLocalCoverUsed(this);
        coverArtCheckBox.setChecked(coverArtEnabled);

        // Called last, after every row has been bound and seeded.
        SettingsActivityHooks.onSettingsCreate(this, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}

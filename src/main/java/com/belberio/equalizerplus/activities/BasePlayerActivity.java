/*
 * Base for activities that host the player's sliding panel, handle the record-audio permission
 * prompt, and route dialog results to the preset and playlist helpers. Subclasses supply the two
 * view ids; setContentView looks those views up and links them. onPause, onResume and
 * onBackPressed all use the two views, so setContentView must run first. The permission flow runs
 * as follows: shouldShowRecordAudioRationale decides whether to explain,
 * showRequestRationaleDialog asks, onConfirm records the request and asks the system, and
 * onRequestPermissionsResult or onCancel reports the outcome to every registered
 * PermissionResultListener. A rating receiver is registered for the activity's lifetime.
 */
package com.belberio.equalizerplus.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.belberio.android.sdk.support.SupportMailer;
import com.belberio.equalizerplus.dialog.confirm.ConfirmationDialogFragment;
import com.belberio.equalizerplus.dialog.confirm.DeletePlaylistDialog;
import com.belberio.equalizerplus.dialog.confirm.DeletePresetDialog;
import com.belberio.equalizerplus.dialogs.CreatePlaylistDialog;
import com.belberio.equalizerplus.dialogs.CreatePresetDialog;
import com.belberio.equalizerplus.dialogs.DialogCallbacks;
import com.belberio.equalizerplus.dialogs.EditPresetDialog;
import com.belberio.equalizerplus.v2.slidingpanel.PlayerSlidingPanel;
import com.belberio.equalizerplusforandroidpro.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import app.rating.MarketLauncher;
import app.rating.RatingReceiver;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Base activity that hosts the player sliding panel and handles the record audio permission flow.
 */
public abstract class BasePlayerActivity extends AppCompatActivity implements ConfirmationDialogFragment.Callback, DialogCallbacks.DialogCallbackListener {

    /**
     * Listener for permission result.
     */
    public interface PermissionResultListener {
        /**
         * grantResult is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as passed on by
         * notifyPermissionResult.
         */
        void onPermissionResult(int grantResult);
    }

    /**
     * Confirmation codes are compared only in onConfirm and onCancel, and create or edit codes
     * only in onDialogResult. Values shared across the two groups, such as 10 and 20, are
     * therefore told apart by which callback fires.
     */
    private static final int REQUEST_CREATE_PLAYLIST = 10;
    private static final int REQUEST_DELETE_PRESET = 10;
    private static final int REQUEST_EDIT_PRESET = 20;
    private static final int REQUEST_DELETE_PLAYLIST = 20;
    private static final int REQUEST_CREATE_PRESET = 40;
    /**
     * Identifies the rationale dialog in onConfirm and onCancel, while
     * PERMISSIONS_REQUEST_RECORD_AUDIO is the code given to the system prompt and checked in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_SHOW_REQUEST_PERM_DIALOG = 200;
    private static final int REQUEST_OPEN_APP_DETAILS = 300;
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 200;

    /**
     * Name of the preferences file. The key below is the file name plus a suffix, and the flag it
     * stores reads true until the system prompt has been requested once.
     */
    private static final String KEY_RECORD_AUDIO_PERMISSION = "RecordAudioPermission";
    private static final String KEY_RECORD_AUDIO_PERMISSION_1 = KEY_RECORD_AUDIO_PERMISSION + ".Key.KEY_1";

    protected PlayerSlidingPanel slidingPanel;
    protected SlidingUpPanelLayout slidingUpPanelLayout;

    private Toast toast;

    /**
     * A rating of 4 or more opens the store page. Anything lower, such as 3.5, opens a support
     * email to the address in resources. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    private RatingReceiver ratingDialogListener = new RatingReceiver() {
        @Override
        public void onRatingReceived(float rating) {
            super.onRatingReceived(rating);
            if (rating >= 4) {
                MarketLauncher.openStorePage(BasePlayerActivity.this);
            } else {
                SupportMailer.builder(getString(R.string.activity_support_email))
                        .withActivity(BasePlayerActivity.this)
                        .send(BasePlayerActivity.this);
            }
        }
    };

    /**
     * Guarded by its own monitor in add, remove and notify.
     */
    private final List<PermissionResultListener> permissionListeners = new ArrayList<>();

    /**
     * Defaults to true, and stays true until onConfirm writes false just before the first system
     * permission prompt.
     */
    private boolean isFirstRecordAudioRequest() {
        return getSharedPreferences(KEY_RECORD_AUDIO_PERMISSION, MODE_PRIVATE).getBoolean(KEY_RECORD_AUDIO_PERMISSION_1, true);
    }

    /**
     * Notify permission listener about permission result.
     *
     * @param permissionResult the permission result. {@link PackageManager#PERMISSION_GRANTED} if the permission was granted,
     *                         {@link PackageManager#PERMISSION_DENIED} otherwise.
     */
    private void notifyPermissionResult(int permissionResult) {
        synchronized (permissionListeners) {
            // Iterating a copy means a listener can add or remove listeners from its callback
            // without a ConcurrentModificationException. This works because the monitor is
            // reentrant on the same thread.
            List<PermissionResultListener> listenersSnapshot = new ArrayList<>(permissionListeners);
            int permissionListenersSize = listenersSnapshot.size();
            for (int i = 0; i < permissionListenersSize; i++) {
                listenersSnapshot.get(i).onPermissionResult(permissionResult);
            }
        }
    }

    /**
     * Add permission result listener.
     *
     * @param permissionListener the listener.
     */
    public void addPermissionListener(PermissionResultListener permissionListener) {
        synchronized (permissionListeners) {
            // Null and duplicate listeners are ignored, so each listener gets a result once per
            // notification.
            if (permissionListener != null && !permissionListeners.contains(permissionListener)) {
                permissionListeners.add(permissionListener);
            }
        }
    }

    /**
     * Remove permission result listener.
     *
     * @param permissionListener the listener.
     */
    public void removePermissionListener(PermissionResultListener permissionListener) {
        synchronized (permissionListeners) {
            // Removing a listener that was never added leaves the list unchanged.
            permissionListeners.remove(permissionListener);
        }
    }

    /**
     * Both ids are resolved in setContentView, which throws if either view is missing from the
     * layout.
     */
    protected abstract int getPlayerSlidingPanelId();

    protected abstract int getSlidingUpPanelLayoutId();

    @Override
    public void onConfirm(int requestCode, Bundle arguments) {
        if (requestCode == REQUEST_SHOW_REQUEST_PERM_DIALOG) {
            // Show prompt permission dialog
            SharedPreferences.Editor editor = getSharedPreferences(KEY_RECORD_AUDIO_PERMISSION, MODE_PRIVATE).edit();
            // The flag is set false before the system prompt is requested, so
            // isFirstRecordAudioRequest returns false from then on. apply writes the change
            // asynchronously.
            editor.putBoolean(KEY_RECORD_AUDIO_PERMISSION_1, false);
            editor.apply();

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else if (requestCode == REQUEST_OPEN_APP_DETAILS) {
            // Confirming the settings rationale opens this app's page in system settings, where
            // the user can grant the permission by hand.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            startActivity(intent);
        } else if (requestCode == REQUEST_DELETE_PRESET) {
            DeletePresetDialog.deletePreset(this, arguments);
        } else if (requestCode == REQUEST_DELETE_PLAYLIST) {
            DeletePlaylistDialog.deletePlaylist(this, arguments);
        }
    }

    @Override
    public void onCancel(int requestCode, Bundle arguments) {
        // Only cancelling the permission rationale reports a denial. Cancelling the settings or
        // delete dialogs notifies no listener.
        if (requestCode == REQUEST_SHOW_REQUEST_PERM_DIALOG) {
            notifyPermissionResult(PackageManager.PERMISSION_DENIED);
        }
    }

    public PlayerSlidingPanel getSlidingPanel() {
        return slidingPanel;
    }

    protected void cancelToast() {
        if (null != toast) {
            toast.cancel();
        }
        // The field is cleared afterwards, so repeated calls are harmless no-ops.
        toast = null;
    }

    @Override
    public void onDialogResult(int requestCode, String tag, Bundle arguments) {
        // Routes each create or edit result to the static helper of the dialog that produced it.
        // Unknown codes are ignored.
        if (requestCode == REQUEST_EDIT_PRESET) {
            EditPresetDialog.editPreset(this, tag, arguments);
        } else if (requestCode == REQUEST_CREATE_PRESET) {
            CreatePresetDialog.createPreset(this, tag, arguments);
        } else if (requestCode == REQUEST_CREATE_PLAYLIST) {
            CreatePlaylistDialog.createPlaylist(this, tag, arguments);
        }
    }

    @Override
    public void onDialogCancelled(int requestCode, Bundle arguments) {
    }

    /**
     * Uses the same title and message as showRequestRationaleDialog, but confirming opens app
     * settings instead of the system prompt.
     */
    public void showSettingsRationaleDialog() {
        ConfirmationDialogFragment.newInstance(
                REQUEST_OPEN_APP_DETAILS,
                R.string.request_permission_rationale_record_audio_title,
                android.R.string.ok,
                android.R.string.cancel,
                getString(R.string.request_permission_rationale_record_audio_message)
        ).show(getSupportFragmentManager(), null);
    }

    public void showRequestRationaleDialog() {
        // Show rationale
        ConfirmationDialogFragment.newInstance(
                REQUEST_SHOW_REQUEST_PERM_DIALOG,
                R.string.request_permission_rationale_record_audio_title,
                android.R.string.ok,
                android.R.string.cancel,
                getString(R.string.request_permission_rationale_record_audio_message)
        ).show(getSupportFragmentManager(),
                null);
    }

    public boolean shouldShowRecordAudioRationale() {
        // True when the system asks for a rationale, or when the prompt has never been requested.
        // For example, on a fresh install the system check is false but the stored flag is true,
        // so this returns true.
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) || isFirstRecordAudioRequest();
    }

    public void showToast(String text) {
        // Cancelling first keeps at most one toast from this activity on screen.
        cancelToast();

        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // If the sliding panel is not collapsed, collapse it instead of closing this activity
        if (!slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            // A true return means the panel consumed the event, and the panel state is left as it
            // is.
            if (slidingPanel.handleBackPressed()) {
                // Player slider view has intercept the back event
            } else {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else {
            // Only a collapsed panel lets back presses reach the default handling, which may
            // finish the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register dialog rating listener
        RatingReceiver.register(this, ratingDialogListener);
    }

    @Override
    protected void onDestroy() {
        // Unregister dialog rating listener
        RatingReceiver.unregister(this, ratingDialogListener);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        cancelToast();
        // The panel is paused before the activity's own pause, mirroring onResume, where it
        // resumes after super.
        slidingPanel.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions,
                                           @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
            // Exactly one permission was requested, so one result is expected. Any other length,
            // including an empty array from an interrupted request, is treated as denied.
            if (grantResults.length == 1) {
                notifyPermissionResult(grantResults[0]);
            } else {
                // Consider permission denied.
                notifyPermissionResult(PackageManager.PERMISSION_DENIED);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        slidingPanel.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the player service every time the activity is no longer visible.
        PlayerManager.requireInstance().stopService();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The lookups come after super.setContentView, because the views exist only once the
        // layout has been inflated.
        slidingPanel = findViewById(getPlayerSlidingPanelId());
        slidingUpPanelLayout = findViewById(getSlidingUpPanelLayoutId());
        if (null == slidingPanel) {
            throw new IllegalArgumentException("Player sliding panel not found. Have you correctly implemented getPlayerSlidingPanelLayoutId ?");
        }
        if (null == slidingUpPanelLayout) {
            throw new IllegalArgumentException("Player sliding panel not found. Have you correctly implemented getSlidingUpPanelLayoutId ?");
        }

        // Gives the panel the layout it slides in, so the panel can change its own expansion
        // state.
        slidingPanel.setSlidingUpPanelLayout(slidingUpPanelLayout);
    }
}

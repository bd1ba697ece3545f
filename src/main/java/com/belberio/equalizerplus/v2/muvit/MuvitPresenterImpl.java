/*
 * Drives the device screen from the user manager's current user. On construction it registers a
 * user listener, shows the current selection or the empty state, and lists the devices when signed
 * in. Later user changes re-render the selection, and a switch between two devices also triggers a
 * user-changed notice. Actions are forwarded to the manager, and destroy detaches the listener.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belberio.equalizerplus.util.CharSequenceUtils;
import app.util.Preconditions;

class MuvitPresenterImpl implements MuvitPresenter {
    private final MuvitView view;
    private final MuvitUserManager manager;
    private final MuvitUserManager.UserListener listener;

    /**
     * The listener is registered before the user is read, so a change that happens right after
     * construction still reaches the view.
     */
    MuvitPresenterImpl(@NonNull final MuvitView view,
                       @NonNull final MuvitUserManager manager) {

        Preconditions.checkNotNull(view);
        Preconditions.checkNotNull(manager);
        this.view = view;
        this.manager = manager;

        listener = createUserListener();
        manager.addUserListener(listener);
        MuvitUser user = manager.getUser();

        updateView(user);
        if (user != null) {
            view.showDevices(manager.getDevices());
        }
    }

    @NonNull
    private MuvitUserManager.UserListener createUserListener() {
        return new MuvitUserManager.UserListener() {
            @Override
            public void onUserChanged(@Nullable MuvitUser oldUser, @Nullable MuvitUser newUser) {
                // The notice fires only when both the old and new users exist and their device ids
                // differ, for example moving from HD1 to HD2. Signing in or out goes only through
                // updateView.
                if (oldUser != null && newUser != null) {
                    if (!CharSequenceUtils.contentEquals(oldUser.getDeviceId(), newUser.getDeviceId())) {
                        view.showUserChanged();
                    }
                }
                updateView(newUser);
            }
        };
    }

    /**
     * Signed out shows the empty state. Otherwise the view gets the user's device id as the
     * current selection.
     */
    private void updateView(@Nullable MuvitUser user) {
        if (user == null) {
            view.showNoDevices();
            return;
        }

        String deviceId = user.getDeviceId();
        view.showSelectedDevice(deviceId);
    }

    @Override
    public void signOut() {
        manager.signOut();
    }

    @Override
    public void selectDevice(@NonNull MuvitDevice device) {
        manager.selectDevice(device);
    }

    @Override
    public void destroy() {
        // Without this call the manager keeps a reference to this presenter and keeps calling its
        // view.
        manager.removeUserListener(listener);
    }
}

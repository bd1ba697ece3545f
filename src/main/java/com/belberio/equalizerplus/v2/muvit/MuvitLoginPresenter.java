/*
 * Connects the login screen to the user manager. The constructor either shows the signed-in state
 * at once or subscribes to the manager's status updates. Each status code is then mapped to one
 * view method. Form switches and sign-in requests from the view pass straight through. stop
 * detaches the status listener and must be called when the screen goes away.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.support.annotation.NonNull;

import app.util.Preconditions;

class MuvitLoginPresenter {
    /**
     * View used to post updates.
     */
    private final MuvitLoginView view;
    /**
     * Manager creating requests and doing them.
     */
    private final MuvitUserManager manager;
    /**
     * An reusable listener to be added to manager.
     */
    private final MuvitUserManager.StatusListener statusListener;

    /**
     * The listener is created in every case, but it is registered only when nobody is signed in.
     * Because of this, stop can always pass it to removeStatusListener; when it was never added,
     * the removal simply returns false.
     */
    MuvitLoginPresenter(@NonNull MuvitLoginView view, @NonNull MuvitUserManager manager) {
        Preconditions.checkNotNull(view);
        Preconditions.checkNotNull(manager);
        this.view = view;
        this.manager = manager;
        this.statusListener = createStatusListener();
        // If the user is already signed in, don't check for network status changes.
        if (manager.getUser() == null) {
            manager.addStatusListener(statusListener);
        } else {
            view.showSignedIn();
        }
    }

    @NonNull
    private MuvitUserManager.StatusListener createStatusListener() {
        return new MuvitUserManager.StatusListener() {
            @Override
            public void onStatus(int status) {
                // Status values not listed here fall through the switch, and the view is left
                // unchanged.
                switch (status) {
                    case MuvitUserManager.StatusListener.SIGNED_IN:
                        handleSignedIn();
                        break;

                    case MuvitUserManager.StatusListener.ACCESS_DENIED:
                        handleAccessDenied();
                        break;

                    case MuvitUserManager.StatusListener.CONNECTION_ERROR:
                        handleConnectionError();
                        break;

                    case MuvitUserManager.StatusListener.IN_PROGRESS:
                        handleLoading();
                        break;

                    case MuvitUserManager.StatusListener.SERVER_ERROR:
                        handleServerError();
                        break;
                }
            }
        };
    }

    private void handleSignedIn() {
        view.showSignedIn();
    }

    private void handleLoading() {
        view.showLoading();
    }

    private void handleServerError() {
        view.showServerError();
    }

    private void handleAccessDenied() {
        view.showAccessDenied();
    }

    private void handleConnectionError() {
        view.showConnectionError();
    }

    public void showSignUpForm() {
        view.showSignUpForm();
    }

    public void showSignInForm() {
        view.showSignInForm();
    }

    /**
     * Results come back only through the status listener. A presenter built while a user was
     * already signed in is not subscribed, so its view gets no progress or error updates from this
     * call.
     */
    public void signIn(@NonNull String email, @NonNull String password) {
        manager.signIn(email, password);
    }

    public void stop() {
        manager.removeStatusListener(statusListener);
    }
}

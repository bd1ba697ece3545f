/*
 * Contract for signing in, keeping the current user and notifying listeners. User listeners
 * receive old and new users; status listeners receive sign-in progress codes.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public interface MuvitUserManager {
    boolean addUserListener(@NonNull UserListener listener);

    boolean addStatusListener(@NonNull StatusListener listener);

    @NonNull
    List<MuvitDevice> getDevices();

    boolean removeUserListener(@NonNull UserListener listener);

    boolean selectDevice(@NonNull MuvitDevice device);

    boolean removeStatusListener(@NonNull StatusListener listener);

    void signOut();

    void fetchDevices();

    void signIn(@NonNull String email, @NonNull String password);

    @Nullable
    MuvitUser getUser();

    interface UserListener {
        void onUserChanged(@Nullable MuvitUser oldUser, @Nullable MuvitUser newUser);
    }

    /**
     * Negative codes are failures and positive codes are progress or success.
     */
    interface StatusListener {
        int ACCESS_DENIED = -3;

        int SERVER_ERROR = -2;

        int CONNECTION_ERROR = -1;

        int IN_PROGRESS = 1;

        int SIGNED_IN = 2;

        void onStatus(int status);
    }

}

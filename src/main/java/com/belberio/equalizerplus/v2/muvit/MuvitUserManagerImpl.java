/*
 * Keeps the signed-in user in memory and in shared preferences as JSON, and talks to the server
 * through the API. signIn reports progress, posts credentials, and on success registers this
 * phone. Only after that registration does it store the user and report SIGNED_IN. fetchDevices
 * later checks that the server still lists this phone, and signs the user out otherwise. Each user
 * change is saved first and then announced to the user listeners; request outcomes are announced
 * to the status listeners. Both listener lists are guarded by synchronizing on the list itself.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.content.SharedPreferences;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.util.CharSequenceUtils;
import app.util.Preconditions;
import com.belberio.equalizerplus.v2.muvit.MuvitApi.DeviceItem;
import com.belberio.equalizerplus.v2.muvit.MuvitApi.DeviceListResponse;
import com.belberio.equalizerplus.v2.muvit.MuvitApi.DeviceRegistrationRequest;
import com.belberio.equalizerplus.v2.muvit.MuvitApi.SignInRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.ResponseBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MuvitUserManagerImpl implements MuvitUserManager {
    /**
     * Key to read/store sign-in information.
     */
    private static final String KEY_SIGN_IN_MUVIT_USER = "MuvitManager.Keys.KEY_SIGN_IN_MUVIT_USER";

    /**
     * {@link Type} needed for Gson to deserialize an {@link MuvitUser}.
     */
    @NonNull
    private static final Type USER_TYPE = new TypeToken<MuvitUser>() {
    }.getType();

    @NonNull
    private final SharedPreferences sharedPreferences;

    @NonNull
    private final MuvitApi api;

    /**
     * Sent as this phone's id at registration, and searched for in the server's device list in
     * fetchDevices.
     */
    @NonNull
    private final String androidId;

    /**
     * Sent as the device name when registering.
     */
    @NonNull
    private final String deviceModel;

    @NonNull
    private final Gson gson;
    /**
     * Null means signed out. Every change goes through setUser or clearUser, which keep the stored
     * JSON and the listeners in step.
     */
    @Nullable
    private MuvitUser user;

    /**
     * Iteration in notifyStatus and changes in add and remove all lock on this list.
     */
    @NonNull
    private final List<StatusListener> statusListeners;
    @NonNull
    private final List<UserListener> userListeners;
    @NonNull
    private final List<MuvitDevice> devices;

    MuvitUserManagerImpl(@NonNull SharedPreferences sharedPreferences,
                         @NonNull MuvitApi api,
                         @NonNull String androidId,
                         @NonNull String deviceModel) {
        Preconditions.checkNotNull(sharedPreferences);
        Preconditions.checkNotNull(api);
        Preconditions.checkNotNull(androidId);
        Preconditions.checkNotNull(deviceModel);
        this.sharedPreferences = sharedPreferences;
        this.api = api;
        this.androidId = androidId;
        this.deviceModel = deviceModel;
        this.gson = new Gson();
        this.statusListeners = new ArrayList<>();
        this.userListeners = new ArrayList<>();
        // Wrapped as read-only, so callers of getDevices cannot change it.
        this.devices = Collections.unmodifiableList(MuvitDevice.getAllDevices());
        // Must run after gson is assigned, because loadUser parses the stored JSON with it.
        loadUser();
    }

    /**
     * Second step of sign-in. Any failure here clears the user before reporting, so user listeners
     * hear of a sign-out before status listeners hear of the error.
     */
    private void registerUser(@NonNull final String email,
                              @NonNull final String deviceId,
                              @NonNull final String deviceName) {
        DeviceRegistrationRequest deviceRegistrationRequest = new DeviceRegistrationRequest(email,
                deviceId,
                deviceName);

        api.registerDevice(deviceRegistrationRequest)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                        clearUser();
                        notifyStatus(StatusListener.CONNECTION_ERROR);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A missing response is reported as a server error.
                        if (response == null) {
                            clearUser();
                            notifyStatus(StatusListener.SERVER_ERROR);
                            return;
                        }

                        if (!response.isSuccessful()) {
                            clearUser();
                            int responseCode = response.code();
                            // Only 403 maps to ACCESS_DENIED; any other failing code, such as 500,
                            // is reported as SERVER_ERROR.
                            if (responseCode == 403) {
                                notifyStatus(StatusListener.ACCESS_DENIED);
                            } else {
                                notifyStatus(StatusListener.SERVER_ERROR);
                            }
                            return;
                        }

                        // The account starts with no device chosen. If the same email was already
                        // stored with no device, setUser changes nothing, but SIGNED_IN is still
                        // reported.
                        setUser(email, null);
                        notifyStatus(StatusListener.SIGNED_IN);
                    }
                });
    }

    /**
     * A missing key leaves the user null, which means signed out.
     */
    private void loadUser() {
        String userJson = sharedPreferences.getString(KEY_SIGN_IN_MUVIT_USER, null);

        if (userJson == null) {
            user = null;
            return;
        }

        // The JSON comes from saveUser, so the field names match MuvitUser's SerializedName
        // values.
        user = gson.fromJson(userJson, USER_TYPE);
    }

    /**
     * Callbacks run on the calling thread while it holds the list's lock.
     */
    private void notifyStatus(int newStatus) {
        synchronized (statusListeners) {
            for (int i = 0, size = statusListeners.size(); i < size; i++) {
                statusListeners.get(i).onStatus(newStatus);
            }
        }
    }

    private void notifyUserChanged(@Nullable MuvitUser oldUser, @Nullable MuvitUser newUser) {
        synchronized (userListeners) {
            for (int i = 0, size = userListeners.size(); i < size; i++) {
                userListeners.get(i).onUserChanged(oldUser, newUser);
            }
        }
    }

    /**
     * On Android, putString with a null value removes the key, so signing out erases the stored
     * user. apply updates memory at once and writes to disk in the background.
     */
    private void saveUser() {
        String userAsJson = user == null ? null : gson.toJson(user);
        sharedPreferences.edit()
                .putString(KEY_SIGN_IN_MUVIT_USER, userAsJson)
                .apply();
    }

    /**
     * Returns early when the email and device id are unchanged. For example, a user stored with
     * HD1 who is set again to HD1 causes no save and no notification, while a change to HD2 does
     * both.
     */
    private void setUser(@NonNull String email, @Nullable String deviceId) {
        if (user != null && user.getEmail().equals(email)) {
            if (CharSequenceUtils.contentEquals(user.getDeviceId(), deviceId)) {
                return;
            }
        }

        // The new user is saved before listeners are called, so a listener reading getUser or the
        // preferences already sees the change.
        MuvitUser oldUser = user;
        user = MuvitUser.create(email, deviceId);
        saveUser();
        notifyUserChanged(oldUser, user);
    }

    /**
     * Returns early when already signed out, so a second signOut sends no second notification.
     */
    private void clearUser() {
        if (user == null) {
            return;
        }
        MuvitUser oldUser = user;

        user = null;
        saveUser();
        notifyUserChanged(oldUser, null);
    }

    /**
     * Rejects null and a listener already present (by equals), returning false, so a listener is
     * never called twice for one change.
     */
    @Override
    public boolean addUserListener(@NonNull UserListener listener) {
        synchronized (userListeners) {
            if (listener == null || userListeners.contains(listener)) {
                return false;
            }
            return userListeners.add(listener);
        }
    }

    @Override
    public boolean addStatusListener(@NonNull StatusListener listener) {
        synchronized (statusListeners) {
            if (listener == null || statusListeners.contains(listener)) {
                return false;
            }
            return statusListeners.add(listener);
        }
    }

    @NonNull
    @Override
    public List<MuvitDevice> getDevices() {
        return devices;
    }

    @Override
    public boolean removeUserListener(@NonNull UserListener listener) {
        synchronized (userListeners) {
            return userListeners.remove(listener);
        }
    }

    /**
     * Returns false when signed out, or when the device is already the chosen one. For example,
     * with HD1 chosen, selecting HD1 returns false and selecting HD2 stores the change and returns
     * true.
     */
    @Override
    public boolean selectDevice(@NonNull MuvitDevice device) {
        Preconditions.checkNotNull(device);

        if (user == null) {
            return false;
        }

        String deviceId = device.getId();
        if (deviceId.equals(user.getDeviceId())) {
            return false;
        }

        setUser(user.getEmail(), deviceId);
        return true;
    }

    @Override
    public boolean removeStatusListener(@NonNull StatusListener listener) {
        synchronized (statusListeners) {
            return statusListeners.remove(listener);
        }
    }

    @Override
    public void signOut() {
        clearUser();
    }

    /**
     * Requires a signed-in user; otherwise no request is made. Network failures are ignored and
     * the user is kept.
     */
    @Override
    public void fetchDevices() {
        if (user == null) {
            return;
        }

        String email = user.getEmail();
        api.getDevices(email)
                .enqueue(new Callback<DeviceListResponse>() {
                    @Override
                    public void onResponse(Call<DeviceListResponse> call,
                                           Response<DeviceListResponse> response) {
                        if (response == null) {
                            return;
                        }

                        // Only 400, 404 and 422 sign the user out. Other failing codes leave the
                        // user as is.
                        if (!response.isSuccessful()) {
                            int code = response.code();
                            switch (code) {
                                case 400:
                                case 404:
                                case 422:
                                    clearUser();
                                    break;
                            }
                            return;
                        }

                        DeviceListResponse deviceListResponse = response.body();
                        if (deviceListResponse == null) {
                            return;
                        }

                        List<DeviceItem> deviceItems = deviceListResponse.getDevices();
                        if (deviceItems == null) {
                            return;
                        }

                        // Checked again because the user may have signed out while the request was
                        // in flight.
                        if (user == null) {
                            return;
                        }

                        // Looks for this phone's ANDROID_ID among the server's device ids. If it
                        // is missing, the account no longer covers this phone and the user is
                        // cleared.
                        boolean isSelectedDeviceStillThere = false;
                        for (DeviceItem deviceItem : deviceItems) {
                            if (androidId.equals(deviceItem.getId())) {
                                isSelectedDeviceStillThere = true;
                                break;
                            }
                        }

                        if (!isSelectedDeviceStillThere) {
                            clearUser();
                        }
                    }

                    @Override
                    public void onFailure(Call<DeviceListResponse> call, Throwable e) {
                    }
                });
    }

    /**
     * IN_PROGRESS is reported synchronously, before the request is queued.
     */
    @Override
    public void signIn(@NonNull final String email, @NonNull String password) {
        notifyStatus(StatusListener.IN_PROGRESS);

        SignInRequest signInRequest = new SignInRequest(email, password);
        String urlWithParams = ApplicationConfig.muvitLoginUrl;
        api.postSignIn(urlWithParams, signInRequest)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                        clearUser();
                        notifyStatus(StatusListener.CONNECTION_ERROR);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response == null) {
                            clearUser();
                            notifyStatus(StatusListener.CONNECTION_ERROR);
                            return;
                        }

                        if (!response.isSuccessful()) {
                            clearUser();

                            int responseCode = response.code();
                            // 400 and 401 are reported as SERVER_ERROR. Every other failing code,
                            // for example 503, is reported as CONNECTION_ERROR.
                            switch (responseCode) {
                                case 400:
                                case 401:
                                    notifyStatus(StatusListener.SERVER_ERROR);
                                    break;

                                default:
                                    notifyStatus(StatusListener.CONNECTION_ERROR);
                            }
                            return;
                        }

                        // A successful sign-in alone neither stores the user nor reports
                        // SIGNED_IN; that waits for the registration reply.
                        registerUser(email, androidId, deviceModel);
                    }
                });
    }

    @Nullable
    @Override
    public MuvitUser getUser() {
        return user;
    }
}

package com.belberio.equalizerplus.v2.muvit;

import com.belberio.equalizerplus.util.Preconditions;

import f.f0;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit interface. The relative paths resolve against the base URL of the Retrofit instance
 * that creates it.
 */
interface MuvitApi {

    @POST
    Call<f0> postSignIn(@Url String url,
                        @Body SignInRequest request);

    @POST("v1/user/device")
    Call<f0> registerDevice(@Body DeviceRegistrationRequest request);

    /**
     * The user's email is sent as the user_email query parameter.
     */
    @GET("v1/user/devices")
    Call<DeviceListResponse> getDevices(@Query("user_email") String userEmail);


    class SignInRequest {

        @b.c.c.x.c_2("email")
        private final String email;

        @b.c.c.x.c_2("password")
        private final String password;
        @b.c.c.x.c_2("source")
        private final String source;

        /**
         * Email and password must be non-null. Source is the same fixed value on every sign-in.
         */
        SignInRequest(String email, String password) {
            Preconditions.checkNotNull(email);
            Preconditions.checkNotNull(password);
            this.email = email;
            this.password = password;
            this.source = "equalizerplus";
        }
    }

    class DeviceRegistrationRequest {

        @b.c.c.x.c_2("email")
        private final String email;
        @b.c.c.x.c_2("device_id")
        private final String deviceId;
        @b.c.c.x.c_2("device_name")
        private final String deviceName;

        /**
         * All three values must be non-null.
         */
        DeviceRegistrationRequest(String email, String deviceId, String deviceName) {
            Preconditions.checkNotNull(email);
            Preconditions.checkNotNull(deviceId);
            Preconditions.checkNotNull(deviceName);
            this.email = email;
            this.deviceId = deviceId;
            this.deviceName = deviceName;
        }
    }

    class DeviceListResponse {

        /**
         * This field has no default, so it stays null unless the response fills it in.
         */
        @b.c.c.x.c_2("devices")
        private List<DeviceItem> devices;

        List<DeviceItem> getDevices() {
            return devices;
        }
    }

    class DeviceItem {

        @b.c.c.x.c_2("id")
        private String id;

        String getId() {
            return id;
        }
    }

}

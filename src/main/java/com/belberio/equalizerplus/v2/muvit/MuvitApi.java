/*
 * Declares the Retrofit calls for signing in, registering a device and listing a user's devices,
 * together with the Gson request and response bodies they use. Request objects are built from
 * non-null values and serialized under the field names given in their annotations. Response
 * objects are filled by Gson from the matching JSON keys.
 */
package com.belberio.equalizerplus.v2.muvit;

import app.util.Preconditions;
import com.google.gson.annotations.SerializedName;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

interface MuvitApi {

    @POST
    Call<ResponseBody> postSignIn(@Url String url,
                        @Body SignInRequest request);

    @POST("v1/user/device")
    Call<ResponseBody> registerDevice(@Body DeviceRegistrationRequest request);

    /**
     * The email is sent as the user_email query parameter.
     */
    @GET("v1/user/devices")
    Call<DeviceListResponse> getDevices(@Query("user_email") String userEmail);


    class SignInRequest {

        @SerializedName("email")
        private final String email;

        @SerializedName("password")
        private final String password;
        @SerializedName("source")
        private final String source;

        SignInRequest(String email, String password) {
            Preconditions.checkNotNull(email);
            Preconditions.checkNotNull(password);
            this.email = email;
            this.password = password;
            // Every sign-in sends the same fixed source value.
            this.source = "equalizerplus";
        }
    }

    class DeviceRegistrationRequest {

        @SerializedName("email")
        private final String email;
        @SerializedName("device_id")
        private final String deviceId;
        @SerializedName("device_name")
        private final String deviceName;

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
         * Filled by Gson; it stays null when the response has no devices key.
         */
        @SerializedName("devices")
        private List<DeviceItem> devices;

        List<DeviceItem> getDevices() {
            return devices;
        }
    }

    class DeviceItem {

        @SerializedName("id")
        private String id;

        /**
         * Filled by Gson from the id key and null when that key is absent.
         */
        String getId() {
            return id;
        }
    }

}

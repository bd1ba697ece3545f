package com.belberio.equalizerplus.communication.internet.request.requests;

import android.app.Activity;

import com.belberio.equalizerplus.communication.internet.request.NetworkRequest;
import com.belberio.equalizerplus.communication.internet.request.exceptions.NoInternetException;
import com.belberio.equalizerplus.communication.internet.request.exceptions.RequestException;
import com.belberio.equalizerplus.communication.internet.request.http.HttpRequestFactory;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.sdk.utils.device.DeviceInformation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a gift card code to the gift card server, which checks it for this device.
 * POST {ApplicationConfig.giftCardServerUrl}{URL_GIFT_CARD} with code, deviceuid, appName and
 * appVersion. On success the listener gets the server's JSON answer ({"key": product id,
 * "hash": ...}); on failure the error code of the RequestException (6 code already used,
 * 7 invalid code, 8 too many requests).
 */
public class NetworkRequestGiftCard extends NetworkRequest {

    private static final String TAG = "NetworkRequestGiftCard";

    /**
     * Path of the gift card check, after the server's base address.
     */
    public static final String URL_GIFT_CARD = "v1/giftCard/validate/remote";

    private Activity activity;
    private String code;
    private Object result = null;

    /**
     * @param activity activity waiting for the answer
     * @param code     gift card code typed by the user
     */
    public NetworkRequestGiftCard(Activity activity, String code) {
        super();
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("deviceuid", DeviceInformation.getInstance().getDeviceid()));
        params.add(new BasicNameValuePair("appName", ApplicationConfig.appName));
        params.add(new BasicNameValuePair("appVersion", ApplicationConfig.appVersion));

        try {
            result = HttpRequestFactory.makeRequest(HttpRequestFactory.POST,
                    ApplicationConfig.giftCardServerUrl + URL_GIFT_CARD, params);
        } catch (RequestException e) {
            LogUtils.logError(TAG, "Gift card request failed : " + e.getErrorCode());
            setError(e.getErrorCode(), e.getMessage());
        } catch (RuntimeException e) {
            // A bad address: reported as an unreachable server
            LogUtils.logError(TAG, "Gift card request failed : " + e.getMessage());
            setError(NoInternetException.ERROR_CODE, e.getMessage());
        }
    }

    @Override
    public void onRequestCompletion() {
        if (requestListener != null) {
            requestListener.onRequestSuccess(result);
        }
    }

    @Override
    public void onRequestError(int errorCode, String errorMessage) {
        if (requestListener != null) {
            requestListener.onRequestError(errorCode, errorMessage);
        }
    }

    /**
     * Called on the request thread: the error is given to the listener on the activity's thread,
     * so the activity stops waiting.
     */
    @Override
    public void onNoInternetConnection() {
        setError(NoInternetException.ERROR_CODE, null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRequestError(errorCode, errorMessage);
            }
        });
    }
}

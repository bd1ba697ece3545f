/*
 * Exchanges a Google token for the app's token in two phases. run sends googleToken as a POST
 * parameter, reads the token from either a JSON or a text answer, and turns a missing or empty
 * token into an error. onRequestCompletion saves the token through DjitAuthHelper, then passes it
 * to the listener. onRequestError only logs, so the listener is not called when the exchange
 * fails.
 */
package com.belberio.equalizerplus.communication.internet.request.requests;

import android.content.Context;

import com.belberio.equalizerplus.auth.DjitAuthGoogleListener;
import com.belberio.equalizerplus.auth.DjitAuthHelper;
import com.belberio.equalizerplus.communication.internet.request.NetworkRequest;
import com.belberio.equalizerplus.communication.internet.request.exceptions.RequestException;
import com.belberio.equalizerplus.communication.internet.request.exceptions.UnsupportedContentException;
import com.belberio.equalizerplus.communication.internet.request.http.HttpRequestFactory;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Exchanges a Google token for the application's own token at the authentication server.
 * POST {ApplicationConfig.authServerUrl}{URL_GOOGLE_AUTH} with googleToken answers the token,
 * as JSON {"token": ...} or as plain text. The token is stored (DjitAuthHelper) and given to the
 * listener.
 */
public class NetworkRequestGetDjitToken extends NetworkRequest {

    private static final String TAG = "NetworkRequestGetDjitToken";

    /**
     * Path of the token exchange, after the server's base address.
     */
    public static final String URL_GOOGLE_AUTH = "v1/auth/google";

    private Context context;
    private String googleToken;
    private DjitAuthGoogleListener listener;
    /**
     * Set by run and read by onRequestCompletion; it stays null whenever the answer holds no
     * usable token.
     */
    private String token = null;

    public NetworkRequestGetDjitToken(Context context, String googleToken, DjitAuthGoogleListener listener) {
        super();
        this.context = context;
        this.googleToken = googleToken;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("googleToken", googleToken));

        try {
            Object response = HttpRequestFactory.makeRequest(HttpRequestFactory.POST,
                    ApplicationConfig.authServerUrl + URL_GOOGLE_AUTH, params);
            if (response instanceof JSONObject) {
                // A missing "token" key gives null here, which the empty check below turns into an
                // error.
                token = ((JSONObject) response).optString("token", null);
            } else if (response instanceof String) {
                // Trimming drops surrounding whitespace, so "abc\n" becomes "abc" and a blank body
                // becomes empty.
                token = ((String) response).trim();
            }
            // This also catches a null answer, or an answer of any other type, because token is
            // then still null.
            if (token == null || token.length() == 0) {
                token = null;
                // An answer without a token
                setError(UnsupportedContentException.ERROR_CODE, "No token");
            }
        } catch (RequestException e) {
            LogUtils.logError(TAG, "Token request failed : " + e.getErrorCode());
            // The RequestException's own code is passed on unchanged.
            setError(e.getErrorCode(), e.getMessage());
        } catch (RuntimeException e) {
            // A bad address
            LogUtils.logError(TAG, "Token request failed : " + e.getMessage());
            setError(UnsupportedContentException.ERROR_CODE, e.getMessage());
        }
    }

    @Override
    public void onRequestCompletion() {
        // The token is saved before the listener runs, so it is already stored when
        // onTokenReceived is called.
        DjitAuthHelper.setToken(token, context);
        if (listener != null) {
            listener.onTokenReceived(token);
        }
    }

    @Override
    public void onRequestError(int errorCode, String errorMessage) {
        // Only a log line; neither the listener nor the stored token is touched.
        LogUtils.logError(TAG, "Token not received : " + errorCode + " - " + errorMessage);
    }
}

package com.belberio.equalizerplus.store;

import com.belberio.equalizerplus.communication.internet.request.exceptions.RequestException;
import com.belberio.equalizerplus.communication.internet.request.http.HttpRequestFactory;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Current store promotion, given by the promotion server.
 * GET {ApplicationConfig.promotionServerUrl}{URL_DISCOUNT}?appName=..&appVersion=..&platform=..
 * answers the store id of the discounted product, either as JSON {"discount": "id"} or as plain
 * text; an empty answer means no promotion.
 */
public class ApiPromotionStoreManager {

    private static final String TAG = "ApiPromotionStoreManager";

    /**
     * Path of the current discount, after the server's base address.
     */
    public static final String URL_DISCOUNT = "v1/store/discount";

    private static ApiPromotionStoreManager instance = null;

    /**
     * Store id of the discounted product, null when there is no promotion or it isn't known yet.
     */
    private volatile String discount = null;

    private ApiPromotionStoreManager() {
    }

    public static synchronized ApiPromotionStoreManager getInstance() {
        if (instance == null) {
            instance = new ApiPromotionStoreManager();
        }
        return instance;
    }

    /**
     * Asks the promotion server for the current discount. Blocking network call: run it out of
     * the UI thread. On a failure the discount known before is kept.
     */
    public void updateCurrentDiscount() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appName", ApplicationConfig.appName));
        params.add(new BasicNameValuePair("appVersion", ApplicationConfig.appVersion));
        params.add(new BasicNameValuePair("platform", Integer.toString(ApplicationConfig.appPlatform)));

        try {
            Object response = HttpRequestFactory.makeRequest(HttpRequestFactory.GET,
                    ApplicationConfig.promotionServerUrl + URL_DISCOUNT, params);

            String newDiscount = null;
            if (response instanceof JSONObject) {
                newDiscount = ((JSONObject) response).optString("discount", null);
            } else if (response instanceof String) {
                newDiscount = ((String) response).trim();
            }
            if (newDiscount != null && newDiscount.length() == 0) {
                newDiscount = null;
            }
            discount = newDiscount;
            LogUtils.logInfo(TAG, "discount : " + discount);
        } catch (RequestException e) {
            LogUtils.logError(TAG, "Can't get the discount, error " + e.getErrorCode());
        } catch (RuntimeException e) {
            // A bad address or answer
            LogUtils.logError(TAG, "Can't get the discount : " + e.getMessage());
        }
    }

    /**
     * @return the store id of the discounted product, null if none
     */
    public String getDiscount() {
        return discount;
    }
}

/*
 * Builds JSON bodies for network requests. createJSONBase gathers the app name and version from
 * ApplicationConfig, and the device id, brand, model, OS version, language and country from
 * DeviceInformation. Each of the four registration builders starts from that base and adds one
 * push id field. The push-notification cohort payload is built on its own, without device fields.
 * Every builder returns null instead of a partial object when a JSONException occurs, so callers
 * must check for null.
 */
package com.belberio.equalizerplus.communication.internet.request;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.sdk.utils.device.DeviceInformation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFactory {

    public static JSONObject createJSONBase() {
        JSONObject json = new JSONObject();
        // Only a JSONException turns the result into null; any other exception from
        // DeviceInformation passes to the caller.
        try {
            DeviceInformation deviceInformation = DeviceInformation.getInstance();
            json.put("appName", ApplicationConfig.appName);
            json.put("appVersion", ApplicationConfig.appVersion);
            json.put("deviceuid", deviceInformation.getDeviceid());
            json.put("brand", deviceInformation.getDeviceBrand());
            json.put("deviceModel", deviceInformation.getDeviceModel());
            json.put("deviceOSVersion", deviceInformation.getOsVersion());
            // With org.json, putting a null value removes the key, so a device getter that returns
            // null leaves its key out of the body.
            json.put("language",deviceInformation.getDeviceLanguage());
            json.put("country",deviceInformation.getDeviceCountry());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    /**
     * Produces {"products":[...],"category":...,"points":...,"action":...}. Products keep their
     * list order, and an empty list gives an empty array.
     */
    public static JSONObject createJSONForPushNotificationCohorte(ArrayList<String> products,String categorie,int points,String action) {
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for(String product:products) {
                jsonArray.put(product);
            }
            json.put("products",jsonArray);
            json.put("category", categorie);
            json.put("points",points);
            json.put("action",action);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Returns the base fields plus deviceGCMId. The unregister builder below produces exactly the
     * same shape.
     */
    public static JSONObject createJSONForGCMRestration(String gcmId) {
        JSONObject json = createJSONBase();
        if( json == null ) {
            json = null;
        } else {
            try {
                json.put("deviceGCMId",gcmId);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
        }

        return json;
    }

    public static JSONObject createJSONForGCMUnrestration(String gcmId) {
        JSONObject json = createJSONBase();
        if( json == null ) {
            json = null;
        } else {
            try {
                json.put("deviceGCMId",gcmId);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
        }

        return json;
    }

    /**
     * Same shape as the GCM builders, but the id parameter is stored under deviceADMId.
     */
    public static JSONObject createJSONForADMRestration(String gcmId) {
        JSONObject json = createJSONBase();
        if( json == null ) {
            json = null;
        } else {
            try {
                json.put("deviceADMId",gcmId);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
        }

        return json;
    }

    public static JSONObject createJSONForADMUnrestration(String gcmId) {
        JSONObject json = createJSONBase();
        if( json == null ) {
            json = null;
        } else {
            try {
                json.put("deviceADMId",gcmId);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
        }

        return json;
    }
}

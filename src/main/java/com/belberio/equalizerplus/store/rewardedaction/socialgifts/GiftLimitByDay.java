/*
 * Keeps a persistent list of received gifts as a single JSON array string in private
 * SharedPreferences, so sender checks survive restarts. Every public call loads the whole list
 * through getGifts, and addGift appends one gift and rewrites the full list through setGifts. Each
 * gift becomes an object under the four JSON_KEY names, and getGifts reads back exactly those
 * keys, so writer and reader must stay in step.
 */
package com.belberio.equalizerplus.store.rewardedaction.socialgifts;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberio.equalizerplus.store.rewardedaction.socialgifts.model.Gift;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftLimitByDay {
    private static final String SHARED_PREFERENCES_NAME = "net.example.givepointsfacebook.gifts";
    private static final String GIFTS_KEY = "gifts";
    private static final String JSON_KEY_SENDER = "sender";
    private static final String JSON_KEY_SENDER_ID = "senderId";
    private static final String JSON_KEY_TIMESTAMP = "timestamp";
    private static final String JSON_KEY_POINTS = "points";
    public static final int GIFT_LIMIT_BY_DAY = 5;

    /**
     * Scans stored gifts in order and returns true at the first whose sender id equals senderId;
     * an empty or unreadable store gives false.
     */
    public static boolean userAlreadyReceivedPointsFromThisPerson(Context context,String senderId) {
        List<Gift> listOfGiftsReceived = getGifts(context);
        boolean giftAlreadyAsked = false;
        for(Gift gift : listOfGiftsReceived) {
            if(gift.getSenderId().equals(senderId)) {
                giftAlreadyAsked = true;
                break;
            }
        }
        return giftAlreadyAsked;
    }

    /**
     * Appends without any duplicate check, so the same gift added twice is stored twice, and the
     * whole list is rewritten each time.
     */
    public static void addGift(Context context,Gift gift) {
    	List<Gift> gifts = getGifts(context);
        gifts.add(gift);
        setGifts(gifts,context);
    }

    private static void setGifts(List<Gift> gifts,Context context) {
        try {
            JSONArray giftsJSON = new JSONArray();
            for(Gift gift : gifts) {
                JSONObject giftJSON = new JSONObject();
                giftJSON.put(JSON_KEY_SENDER, gift.getSender());
                giftJSON.put(JSON_KEY_SENDER_ID,gift.getSenderId());
                giftJSON.put(JSON_KEY_TIMESTAMP, gift.getTimestamp());
                giftJSON.put(JSON_KEY_POINTS,gift.getPoints());
                giftsJSON.put(giftJSON);
            }

            String giftsString = giftsJSON.toString();
            
            SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(GIFTS_KEY,giftsString);
            // commit writes synchronously before returning; if a JSONException is thrown above,
            // nothing is written and the stored list stays as it was.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static List<Gift> getGifts(Context context) {
        List<Gift> result = null;
        
        try {
            SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
            // A missing key yields null, which leaves the empty list, so a first run sees no
            // gifts.
            String giftsString = settings.getString(GIFTS_KEY,null);
            result = new ArrayList<Gift>();
            if(giftsString != null) {
                JSONArray giftsJSON = new JSONArray(giftsString);
                for(int i = 0; i < giftsJSON.length(); i++) {
                    JSONObject giftJSON = giftsJSON.getJSONObject(i);
                    Gift gift = new Gift(
                            giftJSON.getString(JSON_KEY_SENDER),
                            giftJSON.getString(JSON_KEY_SENDER_ID),
                            giftJSON.getLong(JSON_KEY_TIMESTAMP),
                            giftJSON.getInt(JSON_KEY_POINTS) );
                    result.add(gift);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One malformed entry discards the whole list, including gifts parsed before it, and
            // an empty list is returned instead of throwing.
            result = new ArrayList<Gift>();
        }
        
        return result;
    }
}

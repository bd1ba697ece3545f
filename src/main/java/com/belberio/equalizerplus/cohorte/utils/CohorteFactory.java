/*
 * Builds and restores the cohort tracking state: a fixed set of counters keyed by the ids in
 * COHORTE_COUNTS_ID, their saved values read back from JSON, and the categories parsed from an XML
 * resource whose actions are then linked to those counters. Callers fill the counter list with
 * initCohorteCounts before calling restoreCohorteCounts or initCohorteCategories, because both
 * only look up counters already in the list. A category action whose count id has no matching
 * counter is left without a count.
 */
package com.belberio.equalizerplus.cohorte.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.belberio.equalizerplus.cohorte.data.CohorteAction;
import com.belberio.equalizerplus.cohorte.data.CohorteCategorie;
import com.belberio.equalizerplus.cohorte.data.CohorteCount;
import com.belberio.equalizerplus.cohorte.xml.XMLParser;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.testAB.TestAB;
import com.belberio.equalizerplus.testAB.TestABCohorte;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CohorteFactory {

    /**
     * The order here is the order counters are appended in. Each id is also the JSON key
     * restoreCohorteCounts looks for and the value that action count ids are matched against.
     */
    public static final String[] COHORTE_COUNTS_ID = {
            "countSplashFullPackWitoutPromo1",
            "countSplashFullPackPromo30Percent1",
            "countSplashFullPackPromo50Percent1",
            "countSplashFullPackPromo80Percent1",
            "countSplashFullPackPromo80Percent2",
            "countSplashFullPackPromo80Percent3",
            "countSplashRewardedActions1",
            "countSplashRewardedActionsVideoDouble1",
            "countSplashAds1"
    };

    /**
     * Ids are listed from lowest to highest weight. CohorteUtils.categorieWithMaxWeight depends on
     * this order, so inserting an id changes which category wins.
     */
    public static final String[] COHORTE_CATEGORIES_ID = {
            "categorieNoPurchase",
            "categorieEarnPoint",
            "categoriePurchaseWithPoint",
            "categoriePurchaseWithMoney",
            "categoriePurchaseFullPack"
    };

    /**
     * Appends without clearing. Calling it twice on the same list gives duplicate ids, and
     * getWithId then only ever returns the first of each.
     */
    public static void initCohorteCounts(ArrayList<CohorteCount> counts) {
        for(String id:COHORTE_COUNTS_ID) {
            CohorteCount count = new CohorteCount(id);
            counts.add(count);
        }
    }

    /**
     * Expects one nested object per counter id, shaped like
     * {"countSplashAds1":{"count":3,"timestamp":...}}. Counters whose id is absent from the JSON
     * keep their initial values.
     */
    public static void restoreCohorteCounts(ArrayList<CohorteCount> counts, JSONObject jsonObject) {
        if( jsonObject == null ) {
            return;
        }
        for(CohorteCount count:counts) {
            String id = count.getId();
            // The try sits inside the loop, so a malformed entry only skips that one counter. Both
            // values are read before either setter runs, so a counter is never half-updated.
            try {
                if( jsonObject.has(id) ) {
                    JSONObject jsonCount = jsonObject.getJSONObject(id);
                    int countValue =jsonCount.getInt("count");
                    long countTimestamp = jsonCount.getLong("timestamp");
                    count.setCount(countValue);
                    count.setFirstTimestamp(countTimestamp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<CohorteCategorie> initCohorteCategories(Context context,ArrayList<CohorteCount> counts, TestAB testAB) {
        // The first entry of ApplicationConfig.xmlCohortes is the default resource. A
        // TestABCohorte test replaces it with its own cohort resource id.
        int idXmlCohorte = ApplicationConfig.xmlCohortes[0];
        if( testAB != null && testAB instanceof TestABCohorte ) {
            idXmlCohorte = ((TestABCohorte) testAB).getCohorteId();
        }
        XmlResourceParser xpp = context.getResources().getXml(idXmlCohorte);
        ArrayList<CohorteCategorie> categories = XMLParser.parseCategories(xpp);
        CohorteCount count;
        for(CohorteCategorie categorie:categories) {
            ArrayList<CohorteAction> actions = categorie.getActions();
            for(CohorteAction action:actions) {
                // Each action names its counter by id. The counter object found in the list is
                // shared with the action, so later changes to the counter are visible through the
                // action.
                String countId = action.getCountId();
                count = CohorteUtils.getWithId(counts, countId);
                if( count != null ) {
                    action.setCount(count);
                }
            }
        }

        return categories;
    }
}

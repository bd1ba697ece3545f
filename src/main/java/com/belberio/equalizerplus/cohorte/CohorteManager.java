/*
 * Keeps the user's current cohort category, the list of categories with their actions, and the
 * shared list of counters, as one process-wide instance. init builds the defaults through
 * CohorteFactory, overlays the stored JSON, and registers with SerializationManager so later saves
 * go through serialize. Action events go to the current category only, and any splash info it
 * returns has its notification id passed to LocalNotificationManager. Purchase and point events
 * may move the current category through CohorteUtils.categorieWithMaxWeight, then update the
 * category's counts and save.
 */
package com.belberio.equalizerplus.cohorte;

import android.content.Context;

import com.belberio.equalizerplus.cohorte.data.CohorteCategorie;
import com.belberio.equalizerplus.cohorte.data.CohorteCount;
import com.belberio.equalizerplus.cohorte.data.CohorteSplashInfo;
import com.belberio.equalizerplus.cohorte.localnotification.LocalNotificationManager;
import com.belberio.equalizerplus.cohorte.utils.CohorteFactory;
import com.belberio.equalizerplus.cohorte.utils.CohorteUtils;
import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.testAB.TestAB;
import com.belberio.equalizerplus.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CohorteManager implements ISerializable {
    /**
     * Created lazily by getInstance; release clears it, so the next getInstance returns a fresh
     * object whose fields stay null until init runs again.
     */
    private static CohorteManager instance = null;

    // LOG
    private static final String TAG = "CohorteManager";

    // DATA
    private ArrayList<CohorteCategorie> categories;
    private String                      idCurrentCategorie;
	private ArrayList<CohorteCount>     counts;

    public static CohorteManager getInstance(){
        if( instance == null ){
            instance = new CohorteManager();
        }
        return instance;
    }

    private CohorteManager(){

    }

    /**
     * The counts list is created before the categories because the factory builds the categories
     * from it; unserialize runs after both so stored values overwrite the defaults, and
     * registering comes last.
     */
    public void init(Context context, TestAB testAB){
        // Init cohorte data
        idCurrentCategorie = CohorteFactory.COHORTE_CATEGORIES_ID[0];
	    counts = new ArrayList<CohorteCount>();
	    CohorteFactory.initCohorteCounts(counts);
        this.categories = CohorteFactory.initCohorteCategories(context, counts, testAB);

        // Load from storage
        JSONObject jsonCohorteManager = SerializationManager.getInstance().load(CohorteManager.SERIALIZATION_ID);
        // On a first launch load may return nothing, in which case unserialize only logs an error
        // and the factory defaults stay.
        unserialize(jsonCohorteManager);

        SerializationManager.getInstance().register(this);
    }

    public void release(){
        instance = null;
    }

    /**
     * Only a successful action decrements its count; a failed one changes nothing and schedules
     * nothing.
     */
    public void notifyAction(boolean success, String actionId){
        CohorteSplashInfo info = null;
        if( success ){
            info = decrement(actionId);
        }

        if( info != null ){
            // The notification id is non-null only when the chosen action's count was 0 at the
            // time of the pick.
            LocalNotificationManager.getInstance().setAlarms(info.getNotificationId());
        }
    }

    /**
     * Counts the action in the current category, then asks that category for its next splash and
     * schedules its notification, if any.
     */
    public void increment(String idAction){
        CohorteSplashInfo info = null;
        CohorteCategorie categorie = CohorteUtils.getWithId(categories, idCurrentCategorie);
        if( categorie != null ){
            info = categorie.increment(idAction);
        }

        if( info != null ){
            LocalNotificationManager.getInstance().setAlarms(info.getNotificationId());
        }
    }

    private CohorteSplashInfo decrement(String idAction){
        CohorteSplashInfo info = null;
        CohorteCategorie categorie = CohorteUtils.getWithId(categories, idCurrentCategorie);
        if( categorie != null ){
            info = categorie.decrement(idAction);
        }

        return info;
    }

    /**
     * Returns null when the current category id matches no category or the category has no splash
     * to offer.
     */
    public CohorteSplashInfo getCurrentSplashInfo(){
        CohorteSplashInfo info = null;
        CohorteCategorie categorie = CohorteUtils.getWithId(categories, idCurrentCategorie);
        if( categorie != null ){
            info = categorie.getCurrentSplashInfo();
        }

        return info;
    }

	/**
	 * Saves only when the current category id is found among the categories.
	 */
	private void updateCohorteAfterChange(){
		CohorteCategorie categorie = CohorteUtils.getWithId(categories, idCurrentCategorie);
		if( categorie != null ){
			categorie.updateCohorteAfterChange();

			// Save all
			SerializationManager.getInstance().save(CohorteManager.SERIALIZATION_ID);
		}
	}

    /**
     * The four notify methods differ only in the category index passed; the current id becomes
     * whichever of the two categorieWithMaxWeight returns.
     */
    public void notifyPurchaseProductWithMoney(){
        String idNewCategorie = CohorteFactory.COHORTE_CATEGORIES_ID[3];
        idCurrentCategorie = CohorteUtils.categorieWithMaxWeight(idCurrentCategorie, idNewCategorie);
	    updateCohorteAfterChange();
    }

    public void notifyPurchaseProductWithPoint(){
        String idNewCategorie = CohorteFactory.COHORTE_CATEGORIES_ID[2];
        idCurrentCategorie = CohorteUtils.categorieWithMaxWeight(idCurrentCategorie, idNewCategorie);
	    updateCohorteAfterChange();
    }

    public void notifyPurchaseFullPack(){
        String idNewCategorie = CohorteFactory.COHORTE_CATEGORIES_ID[4];
        idCurrentCategorie = CohorteUtils.categorieWithMaxWeight(idCurrentCategorie, idNewCategorie);
	    updateCohorteAfterChange();
    }

    public void notifyEarnPoint(){
        String idNewCategorie = CohorteFactory.COHORTE_CATEGORIES_ID[1];
        idCurrentCategorie = CohorteUtils.categorieWithMaxWeight(idCurrentCategorie, idNewCategorie);
	    updateCohorteAfterChange();
    }

    private static final String       SERIALIZATION_ID = "CohorteManager";

	@Override
	public String getSerializationId() {
		return SERIALIZATION_ID;
	}

	@Override
	public JSONObject serialize() {
		// Produces {"idCurrentCategorie": id, "counts": {countId: {"count": n, "timestamp": ms}}},
		// with one entry per count keyed by its id, or null if a JSON put fails.
		CohorteCount count;
		JSONObject json = new JSONObject();
		JSONObject jsonCounts;
		JSONObject jsonCount;
		try {
			json.put("idCurrentCategorie", idCurrentCategorie);

			jsonCounts = new JSONObject();
			for(int i = 0; i < counts.size(); i++) {
				count = counts.get(i);

				jsonCount = new JSONObject();
				jsonCount.put("count", count.getCount() );
				jsonCount.put("timestamp", count.getTimestamp() );
				jsonCounts.put(count.getId(), jsonCount);
			}
			json.put("counts", jsonCounts);
		}
		catch (JSONException e) {
			LogUtils.logError(TAG, e.getLocalizedMessage());
			json = null;
		}
		return json;
	}

	@Override
	public void unserialize(JSONObject json) {
		JSONObject jsonCounts;
		// Both keys must be present; otherwise nothing is restored and the error is only logged.
		if(json != null &&
		   json.has("idCurrentCategorie") &&
		   json.has("counts") )
		{
			try {
				idCurrentCategorie = json.getString("idCurrentCategorie");

				jsonCounts = json.getJSONObject("counts");
				CohorteFactory.restoreCohorteCounts(counts, jsonCounts);
			} catch (JSONException e) {
				// If reading counts fails here, idCurrentCategorie has already been replaced while
				// the counts keep their previous values.
				e.printStackTrace();
			}
		}
		else{
			LogUtils.logError(TAG, "unserialize FAILED");
		}
	}

    /**
     * Logs the current category id, then each category with its actions.
     */
    public void display() {
        LogUtils.logInfo(TAG, "CohorteManager" + " : " + idCurrentCategorie );

        CohorteCategorie categorie;
        for (int i = 0; i < categories.size(); i++) {
            categorie = categories.get(i);
            categorie.display();
        }
    }
}

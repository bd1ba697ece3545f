package com.belberio.equalizerplus.popup.ratings;

import android.content.Context;

import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.dialog.DialogSchedulerManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for displaying rating dialog
 *
 */
public class RatingsManager implements ISerializable {

    /**
     * ID for serialization
     */
    private static final String SERIALIZATION_ID = "RatingsManager";
    /**
     * TAG for logs
     */
    private static final String TAG = "RatingsManager";
    /**
     * Flag indicating the rating process has been started this session
     */
    private boolean hasAlreadyRatedDuringSession = false;
    /**
     * Flag indicating user needs ratings
     */
    private boolean needRatings = true;
    /**
     * Rating of app
     */
    private float rate = 0;
    /**
     * Singleton
     */
    private static RatingsManager instance = null;

    public static RatingsManager getInstance() {
        if (instance == null) {
            instance = new RatingsManager();
        }

        return instance;
    }

    /**
     * release the singleton
     */
    public void release() {
        instance = null;
    }

    /**
     * Construct ratings manager and connect to serialization
     */
    private RatingsManager() {
        // load
        JSONObject json = SerializationManager.getInstance().load(SERIALIZATION_ID);
        // Null or incomplete saved data keeps the defaults: needRatings true and rate 0.
        unserialize(json);

        // register to serialization manager
        SerializationManager.getInstance().register(this);
    }

    /**
     * Start rating process, if user has to
     *
     * @param context current context
     * @return true if rating process is launching, false otherwise
     */
    public boolean startRatingsProcess(Context context) {
        boolean hasLaunchedProcess = false;

        // if not displayed this session, and user need ratings
        if (hasAlreadyRatedDuringSession == false && needRatings) {
            hasAlreadyRatedDuringSession = true;

            // Five-star bar; a rating of 4 or more sends the user to the store.
            RatingDialogParams ratingDialogParams = new RatingDialogParams(5, 4);
            DialogSchedulerManager.getInstance().register(ratingDialogParams);

            // start process
            hasLaunchedProcess = true;
        }

        return hasLaunchedProcess;
    }

    /**
     * Rate the app
     *
     * @param rate given rating
     */
    public void rate(float rate) {
        // Any rating, low or high, stops future prompts and is saved immediately.
        this.needRatings = false;
        this.rate = rate;

        // save
        SerializationManager.getInstance().save(SERIALIZATION_ID);
    }

    @Override
    public String getSerializationId() {
        return SERIALIZATION_ID;
    }

    @Override
    public JSONObject serialize() {
        JSONObject json = new JSONObject();

        try {
            json.put("rate", rate);
            json.put("needRatings", needRatings);
        } catch (JSONException e) {
            // On failure, null is returned instead of partial data.
            json = null;

            LogUtils.logError(TAG, e.getLocalizedMessage());
        }

        return json;
    }

    @Override
    public void unserialize(JSONObject json) {
        // Both keys are required, so a partly written object is ignored entirely. If needRatings
        // fails to parse after rate was read, rate is updated and needRatings keeps its value.
        if (json != null && json.has("rate") && json.has("needRatings")) {
            try {
                rate = (float) json.getDouble("rate");
                needRatings = json.getBoolean("needRatings");
            } catch (JSONException e) {
                LogUtils.logError(TAG, e.getLocalizedMessage());
            }
        }
    }

}

/*
 * Cohort A/B test holding a cohort index and two reward point amounts, one for watching a video
 * and one for downloading an app, which start from the ApplicationConfig defaults. Restoring
 * stored state calls updatePrices. That method writes the amounts back into ApplicationConfig, and
 * into the matching rewards when RewardedActionManager is initialized, then picks splash images by
 * point value. getCohorteId maps the index onto ApplicationConfig.xmlCohortes.
 */
package com.belberio.equalizerplus.testAB;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.store.rewardedaction.Reward;
import com.belberio.equalizerplus.store.rewardedaction.RewardedAction;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionDownloadCustomApp;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link TestAB} class for Cohorte AB Test.
 */
public class TestABCohorte extends TestAB {

    //
    // CONSTANTS
    //

    /** Application TAG for {@link LogUtils}. */
    private static final String TAG = "TestABCohorte";

    private static final int TEST_AB_COHORTE_ID = 0;
    /**
     * These defaults are read once when the class is initialized, so later changes that
     * updatePrices makes to ApplicationConfig do not alter them.
     */
    private static final int TEST_AB_COHORTE_NB_POINTS_VIDEO = ApplicationConfig.REWARD_WATCH_VIDEO;
    private static final int TEST_AB_COHORTE_NB_POINTS_DOWNLOAD_EDJING = ApplicationConfig.REWARD_DOWNLOAD_CUSTOM_APP;

    //
    // FIELDS
    //

    private boolean isNew = true;

    /** Identifier of the Cohorte in the application. */
    private int cohorteId;
    private int cohorteNbPointsVideo;
    private int cohorteNbPointsDownloadEdjing;

    //
    // CONSTRUCT
    //

    /**
     * Constructor.
     */
    public TestABCohorte() {
        super();

        id = TEST_AB_COHORTE;

        cohorteId = TEST_AB_COHORTE_ID;
        cohorteNbPointsVideo = TEST_AB_COHORTE_NB_POINTS_VIDEO;
        cohorteNbPointsDownloadEdjing = TEST_AB_COHORTE_NB_POINTS_DOWNLOAD_EDJING;
    }

    //
    // GETTER
    //
    public int getCohorteId() {
        int id = cohorteId;
        // Out-of-range indexes fall back to the first entry, e.g. a stored index of 5 with three
        // cohorts returns xmlCohortes[0].
        if( cohorteId < 0 || cohorteId >= ApplicationConfig.xmlCohortes.length ) {
            id = 0;
        }
        return ApplicationConfig.xmlCohortes[id];
    }

    @Override
    public String getViewEvent() {
        // isNew turns false once unserialize finds all three keys, so the view event is reported
        // only for a cohort that has not been restored.
        return (isNew?TEST_AB_COHORTE_EVENT_VIEW_EVENT:null);
    }

    //
    // SERIALIZABLE
    //

    /** Identifier for Serialization */
    private static final String SERIALIZATION_ID = TAG;

    public String getSerializationId() {
        return SERIALIZATION_ID;
    }

    public JSONObject serialize() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put(TEST_AB_COHORTE_VALUE_ID, cohorteId);
            obj.put(TEST_AB_COHORTE_VALUE_POINTS_VIDEO, cohorteNbPointsVideo);
            obj.put(TEST_AB_COHORTE_VALUE_POINTS_DOWNLOAD_EDJING, cohorteNbPointsDownloadEdjing);
        } catch (JSONException e) {
            // On a JSON error nothing is stored for this test, since TestABManager leaves out null
            // results.
            obj = null;
            LogUtils.logError(TAG, e.getLocalizedMessage());
        }
        return obj;
    }

    public void unserialize(JSONObject json) {
        // If any of the three keys is missing, the defaults, isNew and ApplicationConfig are all
        // left as they were.
        if(json == null
                || !json.has(TEST_AB_COHORTE_VALUE_ID)
                || !json.has(TEST_AB_COHORTE_VALUE_POINTS_VIDEO)
                || !json.has(TEST_AB_COHORTE_VALUE_POINTS_DOWNLOAD_EDJING)) {
            LogUtils.logError(TAG, "unserialize fail");
        } else {
            try {
                // isNew is cleared before parsing, so even if a getInt fails the test counts as
                // restored, and updatePrices still runs with whatever values were read before the
                // failure.
                isNew = false;
                cohorteId = json.getInt(TEST_AB_COHORTE_VALUE_ID);
                cohorteNbPointsVideo = json.getInt(TEST_AB_COHORTE_VALUE_POINTS_VIDEO);
                cohorteNbPointsDownloadEdjing = json.getInt(TEST_AB_COHORTE_VALUE_POINTS_DOWNLOAD_EDJING);
            } catch (JSONException e) {
                LogUtils.logError(TAG, e.getLocalizedMessage());
            }
            updatePrices();
        }
    }

    //
    // $CLIENT
    //

    private void updatePrices() {
        // update prices
        ApplicationConfig.REWARD_WATCH_VIDEO = cohorteNbPointsVideo;
        // The double video reward is always twice the single one, e.g. 150 points gives 300.
        ApplicationConfig.REWARD_WATCH_VIDEO_DOUBLE = 2*cohorteNbPointsVideo;
        ApplicationConfig.REWARD_DOWNLOAD_CUSTOM_APP = cohorteNbPointsDownloadEdjing;
        if(RewardedActionManager.isInitialized()) {
            final RewardedActionManager manager = RewardedActionManager.getInstance();
            RewardedAction action;
            Reward reward;

            // update rewarded action download Edjing
            action = manager.getRewardedActionById(ApplicationConfig.idRewardedActionDownloadEdjing);
            // Rewards are updated only when the manager exists and each action has the expected
            // type; otherwise only the ApplicationConfig values change.
            if(action != null
                    && action instanceof RewardedActionDownloadCustomApp) {
                reward = ((RewardedActionDownloadCustomApp) action).getRewardForId(ApplicationConfig.idRewardedActionDownloadEdjing);
                reward.setPoints(ApplicationConfig.REWARD_DOWNLOAD_CUSTOM_APP);
            }

            // update rewarded actions watch videos
            action = manager.getRewardedActionById(ApplicationConfig.idRewardedActionWatchVideos);
            if(action != null
                    && action instanceof RewardedActionDownloadCustomApp) {
                reward = ((RewardedActionDownloadCustomApp) action).getRewardForId(ApplicationConfig.idRewardedActionWatchVideos);
                reward.setPoints(ApplicationConfig.REWARD_WATCH_VIDEO);

                reward = ((RewardedActionDownloadCustomApp) action).getRewardForId(ApplicationConfig.idRewardedActionWatchVideosDouble);
                reward.setPoints(ApplicationConfig.REWARD_WATCH_VIDEO_DOUBLE);
            }
        }

        // update images
        int cohorteDrawableDownloadEdjingId = 0;
        int cohorteDrawableWatchVideoId = 0;
        // Splash images are chosen by exact point value. For video, 150 gives index 1, 200 gives 2
        // and anything else 0; for download, 300 gives 1 and 400 gives 2. E.g. video 200 and
        // download 250 select video image 2 and download image 0.
        if(cohorteNbPointsVideo == 150) {
            cohorteDrawableWatchVideoId = 1;
        } else if(cohorteNbPointsVideo == 200) {
            cohorteDrawableWatchVideoId = 2;
        }
        if(cohorteNbPointsDownloadEdjing == 300) {
            cohorteDrawableDownloadEdjingId = 1;
        } else if(cohorteNbPointsDownloadEdjing == 400) {
            cohorteDrawableDownloadEdjingId = 2;
        }
        ApplicationConfig.drawableSplashRewardDownloadEdjingApp = ApplicationConfig.SPLASH_REWARD_DOWNLOAD_EDJING_APP[cohorteDrawableDownloadEdjingId];
        ApplicationConfig.drawableSplashRewardWatchVideo = ApplicationConfig.SPLASH_REWARD_WATCH_VIDEO[cohorteDrawableWatchVideoId];
        // The single and double video splashes share one index, so both arrays need at least three
        // entries.
        ApplicationConfig.drawableSplashRewardWatchVideoDouble = ApplicationConfig.SPLASH_REWARD_WATCH_VIDEO_DOUBLE[cohorteDrawableWatchVideoId];
    }

    @Override
    public void initCallback() {
    }
}

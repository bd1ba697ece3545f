/*
 * Reacts to video ad events for the watch-videos reward. The player is muted while a video plays
 * and unmuted when the video ends or completes. On completion the listener works out the points
 * and, when they are positive, credits and saves them. Then, on the UI thread, it shows the
 * congratulation dialog and notifies the after-reward listener. When the video reports its points
 * as auto-managed, the local amount is zero: nothing is added here, but the listener is still
 * told.
 */
package com.belberio.equalizerplus.store.rewardedaction.listeners;

import android.app.Activity;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedAction;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.store.ui.AfterRewardListener;
import com.belberio.sdk.libappli.serialization.SerializationManager;
import com.belberio.sdk.libappli.stats.StatsParams;
import com.belberio.sdk.libappli.store.rewardedaction.videos.OnVideoActionListener;
import com.belberio.sdk.libappli.store.rewardedaction.videos.VideoAd;

public class RewardedActionWatchVideoListener implements OnVideoActionListener {

    private Activity currentActivity = null;
    private AfterRewardListener afterRewardListener = null;
    private StatsParams statsParams = null;

    public RewardedActionWatchVideoListener(Activity currentActivity,
                                            AfterRewardListener afterRewardListener, StatsParams statsParams) {
        this.currentActivity = currentActivity;
        this.afterRewardListener = afterRewardListener;
        this.statsParams = statsParams;
    }

    @Override
    public void onVideoStart() {
        // MUTE Player
        PlayerManager.getInstance().mute(PlayerManager.MUTE_VIDEO);
    }

    @Override
    public void onVideoEnd() {
        // UNMUTE Player
        PlayerManager.getInstance().unmute(PlayerManager.MUTE_VIDEO);
    }

    @Override
    public void onVideoComplete(final VideoAd videoAd) {
        // UNMUTE Player
        PlayerManager.getInstance().unmute(PlayerManager.MUTE_VIDEO);

        RewardedActionManager rewardedActionManager = RewardedActionManager.getInstance();

        // compute points
        final int nbPointsEarned = getNbPointsForWatchVideo(videoAd, rewardedActionManager);

        // Zero means the points are managed on the ad side; stats, crediting and saving are all
        // skipped.
        if (nbPointsEarned > 0) {
            // stats
            RewardedActionManager rm = RewardedActionManager.getInstance();
            RewardedAction mRewardedAction = rm.getRewardedActionById(ApplicationConfig.idRewardedActionWatchVideos);
            RewardedAction.logStats(mRewardedAction, statsParams);

            // add points
            rewardedActionManager.rewardPoints(nbPointsEarned);

            // Save RewardedAction data
            SerializationManager.getInstance().save("RewardedActionManager");
        }

        // The dialog and the listener are posted to the UI thread because this callback's thread
        // is not assumed. The listener receives the amount even when it is zero.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProductManager productManager = ProductManager.getInstance();
                if (productManager.hasFreeEffect(rewardedActionManager) == false && productManager.hasFreePack(rewardedActionManager) == false) {
                    videoAd.displayCongratulationsDialog(nbPointsEarned, new OnMoreVideosClickListener(currentActivity));
                }

                // Notify the listener the work is done
                if (afterRewardListener != null) {
                    afterRewardListener.afterReward(nbPointsEarned);
                }
            }
        });
    }

    /**
     * Example: with pointsAutoManaged false and an action worth 20 points it returns 20; with no
     * such action it returns REWARD_WATCH_VIDEO; with pointsAutoManaged true it returns 0.
     */
    private int getNbPointsForWatchVideo(VideoAd videoAd, RewardedActionManager rewardedActionManager) {
        int nbPointsEarned;

        boolean didServerReward = videoAd.pointsAutoManaged();

        if (didServerReward == false) {
            RewardedAction rewardedAction = rewardedActionManager.getRewardedActionById(ApplicationConfig.idRewardedActionWatchVideos);

            if (rewardedAction != null) {
                nbPointsEarned = rewardedAction.getNbPoints();
            } else {
                nbPointsEarned = ApplicationConfig.REWARD_WATCH_VIDEO;
            }
        } else {
            nbPointsEarned = 0;
        }
        return nbPointsEarned;
    }
}

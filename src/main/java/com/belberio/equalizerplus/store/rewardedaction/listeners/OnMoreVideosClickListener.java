/*
 * Dialog button handler that starts the watch-videos reward action again, tagged as a user action
 * from the popup. It is passed to the video congratulation dialog, so a user can chain one video
 * after another.
 */
package com.belberio.equalizerplus.store.rewardedaction.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.store.rewardedaction.RewardedAction;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.stats.StatsParams;

public class OnMoreVideosClickListener implements DialogInterface.OnClickListener {

    private Activity currentActivity = null;

    public OnMoreVideosClickListener(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RewardedActionManager rewardedActionManager = RewardedActionManager.getInstance();
        RewardedAction rewardedAction = rewardedActionManager.getRewardedActionById(ApplicationConfig.idRewardedActionWatchVideos);

        // If no action is registered under the watch-videos id, the click does nothing.
        if (rewardedAction != null) {
            rewardedAction.onAction(currentActivity, rewardedActionManager, new StatsParams("popup", EnumActionInitiator.user));
        }
    }
}

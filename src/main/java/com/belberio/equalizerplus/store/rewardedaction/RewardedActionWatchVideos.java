/*
 * Starts the watch-videos reward action: it subscribes the installation to two Parse channels,
 * then asks the shared video manager to show a video. No points are credited or recorded by this
 * method.
 */
package com.belberio.equalizerplus.store.rewardedaction;

import android.content.Context;

import com.belberio.sdk.libappli.stats.StatsParams;
import com.belberio.sdk.libappli.stats.parse.ParseChannels;
import com.belberio.sdk.libappli.stats.parse.ParseInstallationManager;
import com.belberio.sdk.libappli.store.rewardedaction.videos.VideoDisplayManager;

public class RewardedActionWatchVideos extends RewardedAction {

    public RewardedActionWatchVideos(String idRewardedAction, int nbPoints, int identifierTitle, String stringIdentifierImage, String stringIdentifierDone) {
        super(idRewardedAction, nbPoints, identifierTitle, stringIdentifierImage, stringIdentifierDone, false);
    }

    @Override
    public void onAction(Context context, RewardedActionManager rewardedActionManager, StatsParams statsParams) {

        // Subscribe to the Parse channels
        ParseChannels channelsToSubscribe = new ParseChannels();
        channelsToSubscribe.addChannel("did-rewarded-action");
        channelsToSubscribe.addChannel("did-rewarded-action-watchvideo");
        // Saved before the video is requested, so the subscription is made even if no video plays.
        ParseInstallationManager.getInstance().save(channelsToSubscribe);

        // Open the video layout
        VideoDisplayManager.getInstance().showVideo(context, statsParams);
    }


}

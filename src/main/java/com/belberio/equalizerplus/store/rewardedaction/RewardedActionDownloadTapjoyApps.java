package com.belberio.equalizerplus.store.rewardedaction;

import android.content.Context;

import com.belberio.sdk.libappli.stats.StatsParams;
import com.belberio.sdk.libappli.stats.parse.ParseChannels;
import com.belberio.sdk.libappli.stats.parse.ParseInstallationManager;
import com.belberio.sdk.libappli.store.rewardedaction.tapjoy.TapjoyManager;

/**
 * 
 * Rewarded action for displaying Tapjoy offerwall to get points 
 *
 */
public class RewardedActionDownloadTapjoyApps extends RewardedAction
{
	public RewardedActionDownloadTapjoyApps(String id, int points, int imageId, String description, String action) {
		// Not one-shot. The offerwall can be opened any number of times and is never recorded as
		// done.
		super(id,points, imageId, description, action, false);
	}
	
	/**
	 * Display the Tapjoy offerwall which permit to user to download application to get points
	 */
	@Override
	public void onAction(Context context, RewardedActionManager rewardedActionManager, StatsParams statsParams)
	{
        // Update the Parse channel for notification's targets
        ParseChannels parseChannels = new ParseChannels();
        // Subscribes to the generic channel and to the Tapjoy-specific channel before the
        // offerwall opens.
        parseChannels.addChannel("did-rewarded-action");
        parseChannels.addChannel("did-rewarded-action-tapjoy");
        ParseInstallationManager.getInstance().save(parseChannels);

		TapjoyManager.getInstance().displayOfferwall();
	}
}

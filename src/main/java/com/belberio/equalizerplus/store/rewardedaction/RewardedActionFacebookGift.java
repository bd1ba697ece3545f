/*
 * Opens the Facebook ask-or-give activity when the user picks this rewarded action. onAction
 * starts that screen and nothing else, so points, stats and Parse channels are not handled here.
 */
package com.belberio.equalizerplus.store.rewardedaction;

import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.store.rewardedaction.socialgifts.facebook.FacebookAskOrGiveActivity;
import com.belberio.sdk.libappli.stats.StatsParams;

/**
 * 
 * Rewarded action for asking or offering gift with Facebook
 *
 */
public class RewardedActionFacebookGift extends RewardedAction
{
	public RewardedActionFacebookGift(String id, int points, int imageId, String description, String action) {
		// Passing false marks the action as repeatable rather than one-shot.
		super(id,points, imageId, description, action, false);
	}
	
	/**
	 * Display the Facebook frame 
	 */
	@Override
	public void onAction(Context context, RewardedActionManager rewardedActionManager, StatsParams statsParams)
	{
		Intent intent = new Intent(context, FacebookAskOrGiveActivity.class);
		context.startActivity(intent);
	}
}

/*
 * Launches the Google Plus share screen as a one-shot rewarded action. onAction only starts the
 * activity, so neither points nor the done-list are touched in this class.
 */
package com.belberio.equalizerplus.store.rewardedaction;

import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.store.rewardedaction.googlePlus.GooglePlusShareActivity;
import com.belberio.sdk.libappli.stats.StatsParams;

/**
 * 
 * Rewarded action for sharing the app on Google Plus
 *
 */
public class RewardedActionGooglePlusShare extends RewardedAction
{
	public RewardedActionGooglePlusShare(String id, int points, int imageId, String description, String action) {
		super(id,points, imageId, description, action, false);

		// The base constructor receives false, and this call then turns the one-shot flag on, so
		// the action ends up meant to be done only once.
		setOneShot(true);
	}
	
	/**
	 * Display the Google Plus share activity
	 */
	@Override
	public void onAction(Context context, RewardedActionManager rewardedActionManager, StatsParams statsParams)
	{
		Intent intent = new Intent(context, GooglePlusShareActivity.class);
		context.startActivity(intent);
	}
}

/*
 * Receives Tapjoy point balance updates and moves any positive balance into the app's own points.
 * It logs stats for the download-apps action and credits and saves the points. On the UI thread it
 * then notifies the after-reward listener and decides whether to show the dialog, and it spends
 * the same amount from the Tapjoy balance.
 */
package com.belberio.equalizerplus.store.rewardedaction.listeners;

import android.app.Activity;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedAction;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.store.ui.AfterRewardListener;
import com.belberio.sdk.libappli.serialization.SerializationManager;
import com.belberio.sdk.libappli.stats.StatsParams;
import com.belberio.sdk.libappli.store.rewardedaction.tapjoy.TapjoyManager;
import com.belberio.sdk.libappli.store.rewardedaction.tapjoy.TapjoyMoreAppsClickListener;
import com.belberio.equalizerplus.utils.DialogUtils;
import com.tapjoy.TapjoyNotifier;

public class TapjoyGetPointsListener implements TapjoyNotifier {

	private Activity activity = null;
	private AfterRewardListener onRewardListener = null;
	private StatsParams statsParams = null;

	// Constructor
	public TapjoyGetPointsListener(Activity activity, AfterRewardListener onRewardListener, StatsParams statsParams) {
		this.activity = activity;
		this.onRewardListener  = onRewardListener;
		this.statsParams = statsParams;
	}
	
	public void getUpdatePoints(String currencyName, int totalPoints) {

		// A zero or negative balance changes nothing.
		if (totalPoints > 0) {
			RewardedActionManager rewardedActionManager = RewardedActionManager.getInstance();

			// stats
			RewardedAction mRewardedAction = rewardedActionManager.getRewardedActionById(ApplicationConfig.idRewardedActionDownloadApps);
			RewardedAction.logStats(mRewardedAction, statsParams);

			// add points
			rewardedActionManager.rewardPoints(totalPoints);

			// Save RewardedAction data
			SerializationManager.getInstance().save("RewardedActionManager");

			// Without an activity the points are still credited and saved, but no listener call,
			// dialog or Tapjoy spend follows.
			if (this.activity != null) {
				this.activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (onRewardListener != null) {
							onRewardListener.afterReward(totalPoints);
						}

						ProductManager productManager = ProductManager.getInstance();
                        // With a free effect or pack available, the dialog shows only when no
                        // listener was given; with neither, it is always shown.
                        if (productManager.hasFreeEffect(rewardedActionManager) == true || productManager.hasFreePack(rewardedActionManager) == true) {
                            if (onRewardListener != null) {
                            } else {
                                displayCongratulationsDialog(totalPoints);
                            }
                        } else {
                            displayCongratulationsDialog(totalPoints);
                        }
					}
				});

				// Called right after the runnable is posted, so the spend can happen before the
				// dialog appears.
				TapjoyManager.getInstance().spendTapjoyPoints(totalPoints);
			}
		}
	}

	private void displayCongratulationsDialog(int amount) {
		String part1 = this.activity.getString(R.string.tapjoy_reward_message_part1);
		String part2 = this.activity.getString(R.string.tapjoy_reward_message_part2);
		
		String message = part1 + " " + amount + " " + part2;
		
		// The dialog's extra button hands over to Tapjoy's more-apps click listener.
		DialogUtils.displayInfoDialog(this.activity, this.activity.getString(R.string.congratulation), message, this.activity.getString(R.string.tapjoy_button), new TapjoyMoreAppsClickListener());
	}
	
	/**
	 * A failed balance query is ignored: nothing is credited, saved or shown.
	 */
	public void getUpdatePointsFailed(String currencyName) {
	}
	
}

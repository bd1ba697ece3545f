/*
 * A SplashId whose done check asks RewardedActionManager about its related rewarded-action id,
 * overriding the inherited check.
 */
package com.belberio.equalizerplus.cohorte.splash;

import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;

public class SplashRewardedAction extends SplashId {

	public SplashRewardedAction(String id, String relatedId,
			SplashIdResources res) {
		super(id, relatedId, res);
	}

	@Override
	public boolean hasAlreadyDone() {
		return RewardedActionManager.getInstance().hasAlreadyDone(relatedId);
	}
}

/*
 * Callbacks for the three gift outcomes, each given the sender and the social source.
 */
package com.belberio.equalizerplus.store.rewardedaction.socialgifts;

public interface IPointsCallbacks {

	void onPointsReceived(String sender,EnumSocialGiftSource pointSource);
	void onUserWantsPoints(String sender,EnumSocialGiftSource source);
	void onUserAlreadyEarnedPoints(String sender,EnumSocialGiftSource source);
	
}

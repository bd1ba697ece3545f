/*
 * Names the social network behind a gift; onPointsEarned picks the reward by it.
 */
package com.belberio.equalizerplus.store.rewardedaction.socialgifts;

public enum EnumSocialGiftSource {
	FACEBOOK,
	GOOGLE_PLUS
}

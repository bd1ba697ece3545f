/*
 * Lists the six gift and ask outcomes, each paired with a fixed int code so an outcome can travel
 * as an intent extra and be rebuilt on the receiving side.
 */
package com.belberio.equalizerplus.store.rewardedaction.socialgifts;

public enum EnumSocialGiftAction {

	FACEBOOK_POINTS_EARNED_GIVE_POINTS(0),
	FACEBOOK_ASKED_GIVE_POINTS(1),
	FACEBOOK_ALREADY_EARNED_ASK_POINTS(2),
	
	GOOGLE_PLUS_POINTS_EARNED_GIVE_POINTS(3),
	GOOGLE_PLUS_ASKED_GIVE_POINTS(4),
	GOOGLE_PLUS_ALREADY_EARNED_ASK_POINTS(5);
	
	////////////////////////////////////
	// FIELD
	////////////////////////////////////
	
	private int value;
	
	////////////////////////////////////
	// CONSTRUCTOR
	////////////////////////////////////
	
	EnumSocialGiftAction(int value) {
		this.value = value;
	}
	
	////////////////////////////////////
	// GETTER SETTER
	////////////////////////////////////
	
	public int getValue() {
		return value;
	}
	
	////////////////////////////////////
	// DYNAMIC STATE FACTORY
	////////////////////////////////////
	
	public static EnumSocialGiftAction fromInteger(int input) {
    	
    	// An explicit switch maps each code back to its constant, so codes stay fixed even if
    	// constants are reordered; any input outside 0 to 5, such as the -1 missing-extra
    	// sentinel, returns null.
    	EnumSocialGiftAction result = null;
    	
    	switch(input) {
    	case 0:
    		result = FACEBOOK_POINTS_EARNED_GIVE_POINTS;
    		break;
    		
    	case 1:
    		result = FACEBOOK_ASKED_GIVE_POINTS;
    		break;
    		
    	case 2:
    		result = FACEBOOK_ALREADY_EARNED_ASK_POINTS;
    		break;
    		
    	case 3:
    		result = GOOGLE_PLUS_POINTS_EARNED_GIVE_POINTS;
    		break;
    		
    	case 4:
    		result = GOOGLE_PLUS_ASKED_GIVE_POINTS;
    		break;
    		
    	case 5:
    		result = GOOGLE_PLUS_ALREADY_EARNED_ASK_POINTS;
    		break;
    	}
    	return result;
    }
	
}

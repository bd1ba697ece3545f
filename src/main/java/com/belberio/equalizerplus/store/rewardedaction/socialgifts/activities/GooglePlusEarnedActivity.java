/*
 * Fills the shared popup in the GOOGLE_PLUS styling for a received gift, showing the ribbon and
 * the reused facebook_gift just-earned strings with the sender filled in, then credits and saves
 * the GOOGLE_PLUS reward.
 */
package com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities;

import android.graphics.Color;
import android.view.View;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.EnumSocialGiftAction;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.EnumSocialGiftSource;

public class GooglePlusEarnedActivity extends AbstractActionActivity {

	@Override
	protected void setDisplayForAction(EnumSocialGiftAction action) {
		
		socialEnveloppe.setVisibility(View.INVISIBLE);
        socialLogo.setVisibility(View.VISIBLE);
        socialRibbon.setVisibility(View.INVISIBLE);
        socialEnveloppe.setBackgroundResource(R.drawable.give_google_envelope);
        socialLogo.setImageResource(R.drawable.g_icon);
        bigPlusImage.setImageResource(R.drawable.plus_google_icon);
        bigPlus500Text.setTextColor(Color.parseColor("#D73D33"));
        
        title.setTextColor(Color.parseColor("#D73D33"));

		okButton.setBackgroundResource(R.drawable.bg_button_google_ok);
		   
        // Overrides the base state to show the ribbon; the envelope stays hidden.
        socialRibbon.setVisibility(View.VISIBLE);
		
		title.setText(R.string.facebook_gift_you_just_earned);

		String descriptionContent = getString(R.string.facebook_gift_you_just_earned_description);
		descriptionContent = descriptionContent.replace("|sender|",sender);
        description.setText(descriptionContent);
        background.setImageResource(R.drawable.bg_google_03);
        
        // Called from setDisplayForAction, which onResume runs each time, so each resume with a
        // valid action and sender credits the reward again.
        onPointsEarned(EnumSocialGiftSource.GOOGLE_PLUS);
        onConfigurationChanged(getResources().getConfiguration());
	};
	
}

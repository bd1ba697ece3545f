/*
 * Fills the shared popup for a received gift: ribbon shown over the logo, the just-earned title
 * and a description naming the sender, then credits and saves the FACEBOOK reward through
 * onPointsEarned.
 */
package com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities;

import android.graphics.Color;
import android.view.View;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.EnumSocialGiftAction;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.EnumSocialGiftSource;

public class FacebookEarnedActivity extends AbstractActionActivity {

	@Override
	protected void setDisplayForAction(EnumSocialGiftAction action) {
		
		socialEnveloppe.setVisibility(View.INVISIBLE);
        socialLogo.setVisibility(View.VISIBLE);
        socialRibbon.setVisibility(View.INVISIBLE);
        
        socialEnveloppe.setBackgroundResource(R.drawable.give_envelope);
        socialRibbon.setBackgroundResource(R.drawable.ribbon_winning);        
        socialLogo.setImageResource(R.drawable.fb_icon);
        bigPlusImage.setImageResource(R.drawable.plus_icon);
        bigPlus500Text.setTextColor(Color.WHITE);
        
        title.setTextColor(Color.parseColor("#3B5998"));
        
        okButton.setBackgroundResource(R.drawable.bg_button_ok);
        
        // Overrides the base state to show the ribbon; the envelope stays hidden.
        socialRibbon.setVisibility(View.VISIBLE);
		
		title.setText(R.string.facebook_gift_you_just_earned);
		
		String descriptionContent = getString(R.string.facebook_gift_you_just_earned_description);
		// Replaces each |sender| token with the non-null sender.
		descriptionContent = descriptionContent.replace("|sender|",sender);
        description.setText(descriptionContent);
        background.setImageResource(R.drawable.bg_03);
        
        // Runs inside setDisplayForAction, which onResume calls each time, so every resume with a
        // valid action and sender credits the reward again.
        onPointsEarned(EnumSocialGiftSource.FACEBOOK);
        onConfigurationChanged(getResources().getConfiguration());
	};
}

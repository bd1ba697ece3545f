/*
 * Settings entry that starts RewardedActionActivity from the activity given at construction. It
 * uses the shorter base constructor with no fragment class, so the click handler uses its own
 * stored activity.
 */
package com.belberio.equalizerplus.settings.newversion.items;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.belberio.equalizerplus.store.ui.RewardedActionActivity;
import com.belberio.sdk.libappli.settings.SettingsItem;

/***
 * Displays the reward popups.
 *
 * @see {@link RewardedActionActivity}.
 */
public class SettingsItemReward extends SettingsItem {
	/**
	 * Launch context for the reward screen; this item keeps it for as long as the item exists.
	 */
	private Activity mActivity;
	
	public SettingsItemReward(int title, String helpText, Drawable icon,
			Activity a) {
		super(title, helpText, false, true, icon);
		mActivity = a;
	}

	@Override
	public void onClick() {
		Intent intent = new Intent(mActivity, RewardedActionActivity.class);
		mActivity.startActivity(intent);
	}
}

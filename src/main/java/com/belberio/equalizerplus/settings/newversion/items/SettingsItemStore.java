/*
 * Settings entry that logs a store-open stats event tagged storeOpenNatural and then starts
 * StoreActivity from the stored activity. Unlike the locked-feature paths in the fade and bass
 * boost items, it adds no extras, so no product id or doAction flag reaches the store.
 */
package com.belberio.equalizerplus.settings.newversion.items;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.sdk.libappli.settings.SettingsItem;
import com.belberio.sdk.libappli.stats.StatsManager;

/***
 * 
 * Displays the store popups.
 * 
 * @see {@link StoreActivity}.
 */
public class SettingsItemStore extends SettingsItem {
	/**
	 * Launch context for the store; it is set once in the constructor.
	 */
	private Activity mActivity;
	
	public SettingsItemStore(int title, String helpText, Drawable icon,
			Activity a) {
		super(title, helpText, false, true, icon);
		mActivity = a;
	}
	
	@Override
	public void onClick() {
		
		// The event is logged before the store is started, so each click records one event.
		StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_STORE_OPEN,
				StatsParseFactory.createBaseParams("EventId", "storeOpenNatural"));
		
		
		Intent intent = new Intent(mActivity, StoreActivity.class);
		mActivity.startActivity(intent);
	}
}

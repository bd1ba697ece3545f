/*
 * Settings entry for the fade duration, gated by whether the fade product is unlocked. When it is
 * unlocked, a single-panel layout (fragmentContainer present) shows a dialog of fade durations
 * with the current index preselected. A two-panel layout instead puts the associated fragment in
 * the details panel, unless one of the same class is already there. When the product is locked and
 * MainActivity.instance is set, the settings activity is finished, the store opens for the fade
 * product, and a stats event is logged.
 */
package com.belberio.equalizerplus.settings.newversion.items;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.player.ui.FadeOnClickListener;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.utils.ui.actionbar.OnFragmentNavigationListener;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.settings.SettingsItem;
import com.belberio.sdk.libappli.stats.StatsManager;

public class SettingsItemSingleChoiceFade extends SettingsItem {
	
	public SettingsItemSingleChoiceFade(int title, String helpText, Drawable icon, AppCompatActivity a,
			Class<? extends Fragment> fragmetClass) {
		super(title, helpText, true, true, icon, a, fragmetClass);
	}
	
	@Override
	public void onClick() {
		// product check
		ProductManager productManager = ProductManager.getInstance();
		// MainActivity.instance serves two purposes: it decides whether the store can be opened at
		// all, and it is the context used to start it.
		OnFragmentNavigationListener fragmentNavigationListener = MainActivity.instance;
		if (productManager.isProductUnlocked(ApplicationConfig.idProductFade) == true) {
			// get fade index
			PlayerManager playerManager = PlayerManager.getInstance();
			// Row index into the fade lists; the dialog shows this row as checked.
			int currentFadeIndex = playerManager.getFadeIndex();
			
			// if single panel
			if (associatedActivity.findViewById(R.id.fragmentContainer) != null) {
				// show the fade durations in a dialog
				int[] fadeModes = associatedActivity.getResources().getIntArray(R.array.int_array_settings_fade);
				AlertDialog.Builder builder = new AlertDialog.Builder(associatedActivity);
				builder.setTitle(R.string.settings_fade_duration);
				builder.setSingleChoiceItems(R.array.string_array_settings_fade, currentFadeIndex,
						new FadeOnClickListener(fadeModes));
				// The OK button has no listener and only closes the dialog; the row listener
				// applies the choice.
				builder.setPositiveButton(R.string.ok, null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else {
				// otherwise, simply replace the fragment present in the settings details panel
				Fragment fragment = associatedActivity.getSupportFragmentManager().findFragmentById(
						R.id.settingsDetailsFragment);
				if (fragment == null
						|| fragment.getClass().getCanonicalName().equals(associatedFragmentClass.getCanonicalName()) == false) {
					openFragment(R.id.settingsDetailsFragment, null, false);
				}
			}
		} else { // start the store
			// When MainActivity.instance is null, clicking a locked item does nothing.
			if (fragmentNavigationListener != null) {
				// finish the current activity
				associatedActivity.finish();
				// go to the store
				Bundle e = new Bundle();
				// The store intent carries the product's real id as resolved by ProductManager,
				// plus the doAction flag, the settings source and the automatic initiator.
				e.putBoolean("doAction", true);
				e.putString("productId",
						ProductManager.getInstance().getRealId(ApplicationConfig.idProductFade));
				e.putString("source", "settings");
				e.putString("actionInitiator", EnumActionInitiator.automatic.toString());
				// The intent is built and started from MainActivity, because the settings activity
				// has just been finished.
				Intent intent = new Intent((MainActivity) fragmentNavigationListener, StoreActivity.class);
				intent.putExtras(e);
				((MainActivity) fragmentNavigationListener).startActivity(intent);
				
				// stats
				StatsManager.getInstance().logEvent(0, Log.DEBUG,
						StatsParseFactory.createBaseParams("EventId", "storeOpenFxSettings"));
			}
		}
	}
}

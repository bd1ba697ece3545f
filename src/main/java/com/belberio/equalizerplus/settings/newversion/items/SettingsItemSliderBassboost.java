/*
 * Settings entry for the bass boost gain, gated by the bass booster product. When the product is
 * unlocked, the item reads the current level from effect index 1. A single-panel layout then shows
 * a SliderAlertDialog at that level. A two-panel layout opens SettingsBassboostFragment in the
 * details panel, unless one of the same class is there, and hands it the level and the same
 * seek-bar listener. When the product is locked and MainActivity.instance is set, the settings
 * activity is finished, the store opens for the bass booster product, and a stats event is logged.
 */
package com.belberio.equalizerplus.settings.newversion.items;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.bassboost.BassboostManager;
import com.belberio.equalizerplus.effects.bassboost.ui.BassboostOnSeekBarChangeListener;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.settings.newversion.SettingsBassboostFragment;
import com.belberio.equalizerplus.settings.ui.SliderAlertDialog;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.utils.ui.actionbar.OnFragmentNavigationListener;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.settings.SettingsItem;
import com.belberio.sdk.libappli.stats.StatsManager;

public class SettingsItemSliderBassboost extends SettingsItem {
	
	/**
	 * Given to both the dialog and the detail fragment, so slider changes from either path reach
	 * the same handler.
	 */
	private BassboostOnSeekBarChangeListener bassboostOnSeekBarChangeListener	= null;
	
	public SettingsItemSliderBassboost(int title, String helpText, Drawable icon, AppCompatActivity a,
			Class<? extends Fragment> fragmetClass, BassboostOnSeekBarChangeListener bOnSeekBarChangeListener) {
		super(title, helpText, true, true, icon, a, fragmetClass);
		bassboostOnSeekBarChangeListener = bOnSeekBarChangeListener;
	}
	
	@Override
	public void onClick() {
		// product check
		ProductManager productManager = ProductManager.getInstance();
		OnFragmentNavigationListener fragmentNavigationListener = MainActivity.instance;
		if (productManager.isProductUnlocked(ApplicationConfig.idProductBassBooster) == true) {
			// get bass boost level
			BassboostManager effect = (BassboostManager) EffectsManager.getInstance().getEffect(1);
			float level = effect.getLevel();
			
			// if single panel
			if (associatedActivity.findViewById(R.id.fragmentContainer) != null) {
				// The dialog starts from the effect's current level and reports changes to the
				// shared listener.
				SliderAlertDialog alertDialog = new SliderAlertDialog(associatedActivity,
						R.string.settings_bassboost_gain, -1, 1000, level, bassboostOnSeekBarChangeListener);
				alertDialog.show();
			} else {
				// otherwise, simply replace the fragment present in the settings details panel
				Fragment fragment = associatedActivity.getSupportFragmentManager().findFragmentById(
						R.id.settingsDetailsFragment);
				if (fragment == null
						|| fragment.getClass().getCanonicalName().equals(associatedFragmentClass.getCanonicalName()) == false) {
					// The result of openFragment is cast to SettingsBassboostFragment. The
					// fragment class given at construction must therefore be that class or a
					// subclass, and the level and listener are pushed into it right after it
					// opens.
					fragment = openFragment(R.id.settingsDetailsFragment, false);
					((SettingsBassboostFragment) fragment).setProgress(level);
					((SettingsBassboostFragment) fragment)
							.setOnSeekBarChangeListener(bassboostOnSeekBarChangeListener);
				}
			}
		} else { // start the store
			// When MainActivity.instance is null, clicking a locked item does nothing.
			if (fragmentNavigationListener != null) {
				// finish the current activity
				associatedActivity.finish();
				// go to the store
				Bundle e = new Bundle();
				e.putBoolean("doAction", true);
				e.putString("productId",
						ProductManager.getInstance().getRealId(ApplicationConfig.idProductBassBooster));
				e.putString("source", "settings");
				e.putString("actionInitiator", EnumActionInitiator.automatic.toString());
				// The store is started from MainActivity, because the settings activity has just
				// been finished.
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

/*
 * Settings entry that opens its associated fragment when clicked. If fragmentContainer is present,
 * the layout is single-panel and the fragment fills that container. Otherwise the fragment goes
 * into the settings details panel, but only when that panel does not already hold a fragment of
 * the same class.
 */
package com.belberio.equalizerplus.settings.newversion.items;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belberio.equalizerplus.R;
import com.belberio.sdk.libappli.settings.SettingsItem;

public class SettingsItemFullFragment extends SettingsItem {
	
	public SettingsItemFullFragment(int title, String helpText, Drawable icon, AppCompatActivity a, Class<? extends Fragment> fragmetClass) {
		super(title, helpText, true, true, icon, a, fragmetClass);
	}
	
	
	@Override
	public void onClick() {
		
		// ONE PANEL
		if (associatedActivity.findViewById(R.id.fragmentContainer) != null) {
			openFragment(R.id.fragmentContainer, true);
		} else {
			// otherwise, simply replace the fragment present in the settings details panel
			Fragment fragment = associatedActivity.getSupportFragmentManager().findFragmentById(
					R.id.settingsDetailsFragment);
			// Comparing canonical class names keeps a second tap from replacing the shown detail
			// fragment with a new copy of itself.
			if (fragment == null || fragment.getClass().getCanonicalName().equals(associatedFragmentClass.getCanonicalName()) == false) {
				openFragment(R.id.settingsDetailsFragment, false);
			}
		}
	}
}

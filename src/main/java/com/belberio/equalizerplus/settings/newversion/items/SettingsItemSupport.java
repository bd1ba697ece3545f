/*
 * Settings entry that opens its associated fragment with an argument bundle holding two integers,
 * address and object, both 0. In a single-panel layout (fragmentContainer present) the fragment
 * goes into that container. Otherwise it goes into the settings details panel, but only when that
 * panel does not already show a fragment of the same class.
 */
package com.belberio.equalizerplus.settings.newversion.items;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belberio.equalizerplus.R;
import com.belberio.sdk.libappli.settings.SettingsItem;

public class SettingsItemSupport extends SettingsItem {

    public SettingsItemSupport(int title, String helpText, Drawable icon, AppCompatActivity a,
                               Class<? extends Fragment> fragmetClass) {
        super(title, helpText, true, true, icon, a, fragmetClass);
    }


    @Override
    public void onClick() {

        // A new bundle is built on every click, so each opened fragment gets its own arguments
        // with the same values.
        Bundle args = new Bundle();
        args.putInt("address", 0);
        args.putInt("object", 0);

        // ONE PANEL
        if (associatedActivity.findViewById(R.id.fragmentContainer) != null) {
            openFragment(R.id.fragmentContainer, args, true);

        } else {
            // otherwise, simply replace the fragment present in the settings details panel
            Fragment fragment = associatedActivity.getSupportFragmentManager().findFragmentById(
                    R.id.settingsDetailsFragment);
            // Tapping the item again while its fragment is shown leaves that fragment and its
            // state in place, because no new one is opened.
            if (fragment == null
                    || fragment.getClass().getCanonicalName()
                    .equals(associatedFragmentClass.getCanonicalName()) == false) {
                openFragment(R.id.settingsDetailsFragment, args, false);
            }
        }
    }
}

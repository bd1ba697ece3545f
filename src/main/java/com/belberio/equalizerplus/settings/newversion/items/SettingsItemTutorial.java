/*
 * Settings entry that, in a single-panel layout (fragmentContainer present), shows the general
 * tutorial through TutorialManager rather than opening a fragment. In a two-panel layout it puts
 * the associated fragment in the details panel, unless one of the same class is already shown
 * there.
 */
package com.belberio.equalizerplus.settings.newversion.items;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.tutorial.TutorialManager;
import com.belberio.sdk.libappli.settings.SettingsItem;

public class SettingsItemTutorial extends SettingsItem {

    public SettingsItemTutorial(int title, String helpText, Drawable icon, AppCompatActivity a,
                                Class<? extends Fragment> fragmetClass) {
        super(title, helpText, true, true, icon, a, fragmetClass);
    }

    @Override
    public void onClick() {
        // The two layouts behave differently: only the two-panel path uses the fragment class
        // given at construction, and the single-panel path always shows the tutorial keyed
        // tutorialGeneral.
        if (associatedActivity.findViewById(R.id.fragmentContainer) != null) {
            TutorialManager tutorialManager = TutorialManager.getInstance();
            tutorialManager.displayTutorial(associatedActivity, "tutorialGeneral");
        } else {
            // otherwise, simply replace the fragment present in the settings details panel
            Fragment fragment = associatedActivity.getSupportFragmentManager().findFragmentById(
                    R.id.settingsDetailsFragment);
            // Canonical class names are compared, so tapping again while the tutorial fragment is
            // shown does not replace it.
            if (fragment == null
                    || fragment.getClass().getCanonicalName()
                    .equals(associatedFragmentClass.getCanonicalName()) == false) {
                openFragment(R.id.settingsDetailsFragment, false);
            }
        }
    }
}

/*
 * Hosts the newer settings screens as fragments, either in one container or as a list pane beside
 * a detail pane, depending on which ids the inflated layout contains. An optional intent extra
 * names a fragment class to open directly. On a single-pane layout, back and up return from a
 * detail fragment to the list. Start and stop are reported to ApplicationState, and creation and
 * destruction are reported to UIManager.
 */
package com.belberio.equalizerplus.settings.newversion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.tutorial.TutorialFragment;
import com.belberio.sdk.libappli.activities.IActivityManaged;
import com.belberio.sdk.libappli.activities.UIManager;
import com.belberio.sdk.utils.applicationstate.ActivityManagedByApplicationState;
import com.belberio.sdk.utils.applicationstate.ApplicationState;

public class SettingsActivity extends AppCompatActivity implements ActivityManagedByApplicationState, IActivityManaged  {

    /**
     * Intent extra key whose value is a fully qualified Fragment class name; it is read once in
     * onCreate.
     */
    public static String FRAGMENT_TO_OPEN = "SettingsFragmentToOpen";
    /**
     * Set by initUI and read by SettingsFragment through isSmallScreen() to configure its adapter.
     */
    public boolean isSmallScreen = false;

    public boolean isSmallScreen() {
        return isSmallScreen;
    }

    /**
     * Null unless the launching intent carried FRAGMENT_TO_OPEN.
     */
    private String fragmentToOpen = null;

    // ACTIVITY CALLBACK -----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra(FRAGMENT_TO_OPEN)) {
			fragmentToOpen = intent.getStringExtra(FRAGMENT_TO_OPEN);
		}

        // initUI uses fragmentToOpen to pick fragments, so the extra must be read before this
        // call.
        initUI();
        initActionBar();

        UIManager.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call below, so ApplicationState sees each start matched by a
        // stop.
        ApplicationState.getInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationState.getInstance().onStop(this);
    }

    // INIT -----------------------------------------------------------------------------------------------------------------
    /**
     * Init the UI.
     */
    private void initUI() {
        setContentView(R.layout.activity_settings);

        // A layout that contains fragmentContainer is treated as single-pane, and both roles then
        // share that container; otherwise the two pane ids are used.
        isSmallScreen = (null != findViewById(R.id.fragmentContainer));

		int masterFragmentContainer;
		int detailsFragmentContainer;
		if (isSmallScreen) {
			detailsFragmentContainer = masterFragmentContainer = R.id.fragmentContainer;
		} else {
			masterFragmentContainer = R.id.settingsFragment;
			detailsFragmentContainer = R.id.settingsDetailsFragment;
		}


		// Example: in a single pane with the extra, only the named fragment is shown; with two
		// panes, SettingsFragment fills the list pane and the named fragment sits beside it.
		if (fragmentToOpen != null) {
			Class<? extends Fragment> fragmentClass = null;
			try {
				// If the name cannot be loaded, Class.forName throws and SettingsFragment is used
				// instead.
				fragmentClass = (Class<? extends Fragment>) Class.forName(fragmentToOpen);
			} catch (Exception e) {
				fragmentClass = SettingsFragment.class;
			}

			if (!isSmallScreen) {
				loadFragment(masterFragmentContainer, SettingsFragment.class);
			}
			loadFragment(detailsFragmentContainer, fragmentClass);
		} else if (isSmallScreen) {
			loadFragment(masterFragmentContainer, SettingsFragment.class);
		} else {
			// With no extra on a two-pane layout, the detail pane starts with TutorialFragment.
			loadFragment(masterFragmentContainer, SettingsFragment.class);
			loadFragment(detailsFragmentContainer, TutorialFragment.class);
		}
    }

    /**
     * Initialize the Action Bar.
     */
    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

	/**
	 * Creates the fragment by reflection, which needs a public no-argument constructor, replaces
	 * whatever the container held and resets the title. If creation fails, the exception is
	 * printed and the container keeps its previous fragment.
	 */
	private void loadFragment(int container, Class<? extends Fragment> fragmentClass) {
		Fragment fragment = null;
		try {
			fragment = fragmentClass.newInstance();
			getSupportFragmentManager().beginTransaction().replace(container, fragment).commit();
			getSupportActionBar().setTitle(R.string.settings);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onBackPressed() {
        if (isSmallScreen) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            // A detail fragment goes back to the list, unless the activity was opened on a
            // specific fragment; that case, like back from the list itself, uses the default
            // behaviour.
            if(!(fragment instanceof SettingsFragment) && fragmentToOpen == null) {
                loadFragment(R.id.fragmentContainer, SettingsFragment.class);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    // OPTIONS MENU  -----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up differs from back: in a single pane it returns to the list from any detail
                // fragment, even one opened through the extra, and finishes only from the list.
                if(isSmallScreen) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                    if(fragment instanceof SettingsFragment) {
                        finish();
                    } else {
                        loadFragment(R.id.fragmentContainer, SettingsFragment.class);
                    }
                } else {
                    finish();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    // IActivityManaged INTERFACE -----------------------------------------------------------------------------------------------------------------
    @Override
    public void destroyActivity() {
        // Finishes the screen when asked through IActivityManaged.
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the UIManager registration made in onCreate.
        UIManager.getInstance().unregister(this);
    }
}

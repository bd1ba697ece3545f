/*
 * Sets up the app-wide singletons and logging, then shows one library fragment in its container
 * and swaps it whenever the navigation drawer picks a source. Drawer entries with fixed negative
 * ids open a web page, the support email or the settings screen instead of a library. The player
 * panel is inherited from BasePlayerActivity, and this class supplies the ids of its panel views
 * in this layout.
 */
package com.belberio.equalizerplus.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.belberio.android.sdk.support.SupportMailer;
import com.belberio.equalizerplus.fragments.NavigationDrawerFragment;
import com.belberio.equalizerplus.fragments.sources.LibraryDefaultFragment;
import com.belberio.equalizerplus.model.DrawerItem;
import com.belberio.equalizerplus.model.ProductManager;
import com.belberio.equalizerplus.model.SourceDrawerItem;
import com.belberio.equalizerplus.storage.LoggingSetup;
import com.belberio.equalizerplusforandroidpro.R;

import app.model.App;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * The later version's main screen: the library of the source chosen in the navigation drawer
 * (the local one first), under the toolbar, with the player panel.
 */
public class HomeActivity extends BasePlayerActivity implements NavigationDrawerFragment.NavigationCallbacks {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sources, the products and the player the screens read must exist before they are
        // built.
        App.getInstance(this);
        ProductManager.getInstance(this);
        PlayerManager.getInstance(this);
        LoggingSetup.initLogging(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = findViewById(R.id.activity_home_toolbar);
        setSupportActionBar(toolbar);

        // On recreation the fragment manager restores the library already shown, so replacing it
        // again would lose the source the user had chosen.
        if (savedInstanceState == null) {
            showSource(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the drawer fragment's onActivityCreated, which reads its saved state.
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_home_navigation_drawer);
        // Ties the drawer fragment to this screen's DrawerLayout and toolbar.
        drawer.setUp(R.id.activity_home_navigation_drawer,
                (DrawerLayout) findViewById(R.id.activity_home_drawer_layout), toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected int getPlayerSlidingPanelId() {
        return R.id.activity_home_player_sliding_panel;
    }

    @Override
    protected int getSlidingUpPanelLayoutId() {
        return R.id.activity_home_sliding_up_panel_layout;
    }

    @Override
    public void onDrawerClosed() {
    }

    /**
     * Fixed entries have negative ids: -10 opens the apps page, -20 the support email, -30 the
     * about page and -60 settings. Any other item that is a SourceDrawerItem shows that source's
     * library, its device id serving as the source id; other items do nothing.
     */
    @Override
    public void onDrawerItemSelected(DrawerItem item) {
        switch (item.getId()) {
            case -10:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.activity_home_apps_url))));
                break;

            case -20:
                // The support address comes from resources, and the builder is given this activity
                // before sending.
                SupportMailer.builder(getString(R.string.activity_support_email))
                        .withActivity(this)
                        .send(this);
                break;

            case -30:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.activity_home_about_url))));
                break;

            case -60:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            default:
                if (item instanceof SourceDrawerItem) {
                    showSource(((SourceDrawerItem) item).getDevice().getId());
                }
        }
    }

    /**
     * replace removes whatever library fragment the container holds, so only one source is shown
     * at a time; commit applies the change asynchronously.
     */
    private void showSource(int sourceId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_home_container, LibraryDefaultFragment.newInstance(sourceId))
                .commit();
    }
}

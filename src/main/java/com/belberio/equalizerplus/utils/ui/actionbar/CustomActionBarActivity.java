/*
 * Base activity that builds a support action bar with a centred custom logo view and a background
 * chosen by orientation. When tabs are enabled and a pager adapter exists, it adds one tab per
 * adapter page, wired to the ViewPager. Subclasses supply initUI and fill the protected viewPager,
 * pagerAdapter and fragmentNavigationListener fields that initActionBar reads. A configuration
 * change rebuilds the UI and the action bar while keeping the current page, and activity results
 * are forwarded to the adapter.
 */
package com.belberio.equalizerplus.utils.ui.actionbar;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.config.DrawableConfig;

public abstract class CustomActionBarActivity extends AppCompatActivity{
	
	protected ViewPager viewPager = null;
	protected CustomPagerAdapter pagerAdapter = null;
	protected OnFragmentNavigationListener fragmentNavigationListener = null; 
	/**
	 * When false, no tabs are created even if the adapter has pages.
	 */
	protected boolean tabDisplayed = true;
	
	// ***********************************
	// 
	// FONCTIONS JAVA D'EVENEMENT
	//
	// ***********************************
	
	@Override 
    public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		// On recupere l'onglet actuel si besoin
		int currentTab = 0;
		// The page index is read before initUI and initActionBar rebuild the screen, and is
		// restored afterwards.
		if(viewPager != null) currentTab = viewPager.getCurrentItem();
		
		// On reinitialise les elements
		initUI();
		initActionBar();
		
		// On remet dans le bon onglet si besoin
		if(viewPager != null){
			viewPager.setCurrentItem(currentTab);
		}  
		
    }
	
	protected void initActionBar(){

		// getSupportActionBar returns null when the theme has no action bar, and the calls below
		// would then throw.
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		
		// On definit le mode de navigation
		int nbTabs = 0;
		if(tabDisplayed && pagerAdapter!=null){
			
			nbTabs = pagerAdapter.getCount();
			
			if(nbTabs > 0){
				// Clearing the existing tabs lets repeated calls, such as after rotation, avoid
				// duplicating them.
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	
				// On supprime les tabs de l'actionBar
				actionBar.removeAllTabs();
			}
		}
		
		// on choisit le layout en fonction de l'orientation
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(DrawableConfig.actionBarPortraitStyle));
		}
		else {
			actionBar.setBackgroundDrawable(getResources().getDrawable(DrawableConfig.actionBarLandscapeStyle));
		}
		
		// On affecte le layout d'actionbar
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(ApplicationConfig.appLogoView,null);
		actionBar.setCustomView(view,layoutParams);
		
		// On ajoute les tabs
		if(tabDisplayed && nbTabs > 0){
			
			String titleTab;
			// One listener is shared by all tabs; selecting a tab moves the pager and reports
			// natural navigation to fragmentNavigationListener.
			OnTabActionListener tabActionListener = new OnTabActionListener(viewPager, fragmentNavigationListener);
			for(int it=0; it<nbTabs; it++){
				// The title is cast to String, so the adapter's getPageTitle must return a String
				// or null.
				titleTab = (String) pagerAdapter.getPageTitle(it);
				
				// On affecte les tabs a l'actionBar
				actionBar.addTab(actionBar.newTab()
		                .setText(titleTab)
		                .setTabListener(tabActionListener));
			}
		}		
	}
	
	// **************************************
	// 
	// METHODES ABSTRAITES
	//
	// **************************************
	
	protected abstract void initUI();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (pagerAdapter != null) {
			pagerAdapter.onActivityResult(requestCode, resultCode, data);
		}

	}
}

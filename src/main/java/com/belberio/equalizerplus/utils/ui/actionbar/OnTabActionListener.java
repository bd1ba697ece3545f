/*
 * Action bar tab listener that moves a ViewPager to the selected tab's position. If a navigation
 * listener was given, it also reports the move as natural navigation with null arguments.
 * Reselecting and unselecting a tab do nothing.
 */
package com.belberio.equalizerplus.utils.ui.actionbar;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

public class OnTabActionListener implements ActionBar.TabListener {
	
	// *********************************
	// 
	// PARAMETRES PRIVES
	//
	// ********************************
	private ViewPager viewPager = null;
	/**
	 * Null with the one-argument constructor, in which case selecting a tab only moves the pager.
	 */
	private OnFragmentNavigationListener navigationListener = null;
	
	// *********************************
	// 
	// CONSTRUCTEUR
	//
	// ********************************

	public OnTabActionListener(ViewPager viewPager) {
		
		this.viewPager = viewPager;
	}
	
	public OnTabActionListener(ViewPager viewPager, OnFragmentNavigationListener navigationListener) {
		
		this.viewPager = viewPager;
		this.navigationListener = navigationListener;
	}

	// *********************************
	// 
	// FONCTIONS EVENTS
	//
	// ********************************

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	/**
	 * The pager moves first and the listener is told afterwards; with a CustomPagerAdapter as the
	 * listener, the target fragment is created if needed.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		// On previent le viewpager que l'onglet a été sélectionné
		viewPager.setCurrentItem(tab.getPosition());
		
		// On previent le listener de navigation qu'on change de fragment de façon naturel
		if(this.navigationListener != null)
			this.navigationListener.onNaturalFragmentNavigation(tab.getPosition(),null);		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

}

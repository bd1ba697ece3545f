/*
 * Fragment state pager adapter that creates each page's CustomFragment lazily through the
 * subclass's instantiateFragment. It caches each fragment in a fixed array of nbFragment entries.
 * Every fragment it returns has its context refreshed first. The adapter relays pager update start
 * and finish, activity results and navigation events to the cached fragments. Titles come from the
 * titles array, which starts out all null and is filled by subclasses.
 */
package com.belberio.equalizerplus.utils.ui.actionbar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public abstract class CustomPagerAdapter extends FragmentStatePagerAdapter implements OnFragmentNavigationListener{
	
	protected CustomFragment[] fragments = null;
	protected String[] titles = null;
	protected Context context;
	protected int nbFragment;
	
	public CustomPagerAdapter(FragmentManager fm, Context context, int nbFragment) {
		super(fm);
		
		this.context = context;
		this.nbFragment = nbFragment;
		this.fragments = new CustomFragment[nbFragment];
		this.titles = new String[nbFragment];
		
		for(int it=0; it < nbFragment; it++){
			fragments[it] = null;
			titles[it] = null;
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// The first request for a position builds and caches the fragment, and later requests
		// reuse it; positions outside 0 to nbFragment-1 throw.
		if(fragments[position] == null){
			fragments[position] =  instantiateFragment(position);
			fragments[position].setContext(context);
		}
		else{
			fragments[position].setContext(context);
		}
		
		return fragments[position];
	}
	
	/**
	 * Returns the cached fragment, or null if that page was never created.
	 */
	public Fragment getItemNoInstantiate(int position) {
		return fragments[position];
	}

	protected abstract CustomFragment instantiateFragment(int position);

	@Override
	public int getCount() {
		return this.nbFragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		
		return titles[position];
	}
	
	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
		
		// Only fragments already created are notified.
		for(CustomFragment fragment : fragments){
			if(fragment != null)
				fragment.startUpdate();
		}
	}
	
	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		
		for(CustomFragment fragment : fragments){
			if(fragment != null)
				fragment.finishUpdate();
		}
	}
	
	//***********************************************************
	//
	// FONCTIONS EVENTS
	//
	//***********************************************************

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The context is reset before each call so the fragment handles the result against the
		// adapter's context.
		for(CustomFragment fragment : fragments){
			if(fragment != null){
				fragment.setContext(context);
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onNaturalFragmentNavigation(int position, Bundle args) {
		
		// getItem creates the target fragment if needed before it receives the event.
		CustomFragment fragment = (CustomFragment) getItem(position);
		fragment.onNaturalFragmentNavigation(position, args);
		
	}
	
	@Override
	public void onManualFragmentNavigation(int position, Bundle args){
		
		CustomFragment fragment = (CustomFragment) getItem(position);
		fragment.onManualFragmentNavigation(position, args);
		
	}
	
}

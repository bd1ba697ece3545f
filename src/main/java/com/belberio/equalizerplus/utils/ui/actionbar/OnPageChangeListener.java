/*
 * Keeps the action bar's selected tab in step with ViewPager swipes and tells the newly selected
 * page's fragment that it is now visible.
 */
package com.belberio.equalizerplus.utils.ui.actionbar;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

public class OnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private ActionBar actionBar = null;
	private CustomPagerAdapter pagerAdapter = null;

	public OnPageChangeListener(ActionBar actionBar, CustomPagerAdapter pagerAdapter) {

		this.actionBar = actionBar;
		this.pagerAdapter = pagerAdapter;
	}

	@Override
	public void onPageSelected(int position) {
		// getItem creates the fragment if it is not cached yet, so it exists before becomeVisible.
		actionBar.setSelectedNavigationItem(position);

		// Fragment de la page
		CustomFragment fragment = (CustomFragment) pagerAdapter.getItem(position);

		// On previent le fragment que celui-ci est visible
		fragment.becomeVisible();
	}

}

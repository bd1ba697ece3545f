/*
 * Receives page changes by position with optional arguments; OnTabActionListener reports tab
 * selections as natural.
 */
package com.belberio.equalizerplus.utils.ui.actionbar;

import android.os.Bundle;

public interface OnFragmentNavigationListener {
	
	public void onNaturalFragmentNavigation(int position, Bundle args);
	
	public void onManualFragmentNavigation(int position, Bundle args);

}

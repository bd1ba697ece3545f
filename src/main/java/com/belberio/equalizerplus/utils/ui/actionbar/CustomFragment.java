package com.belberio.equalizerplus.utils.ui.actionbar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment of a CustomPagerAdapter page. The adapter gives it its context and tells it about
 * updates of the pager, its coming into view and the navigations to its page. Each hook does
 * nothing here; a page overrides the ones it needs.
 */
public abstract class CustomFragment extends Fragment implements OnFragmentNavigationListener {

    /**
     * Context given by the adapter, set again each time the page is requested.
     */
    protected Context context = null;

    public CustomFragment() {
        super();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The pager starts updating its pages.
     */
    public void startUpdate() {
    }

    /**
     * The pager has finished updating its pages.
     */
    public void finishUpdate() {
    }

    /**
     * The page has been selected and is now the visible one.
     */
    public void becomeVisible() {
    }

    @Override
    public void onNaturalFragmentNavigation(int position, Bundle args) {
    }

    @Override
    public void onManualFragmentNavigation(int position, Bundle args) {
    }
}

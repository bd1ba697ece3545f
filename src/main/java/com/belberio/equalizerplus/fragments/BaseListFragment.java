package com.belberio.equalizerplus.fragments;

import android.widget.AbsListView;

import android.support.v4.app.Fragment;

/**
 * Base Fragment class for list fragment.
 */
public abstract class BaseListFragment extends Fragment {

    /**
     * OnScrollListener instance
     */
    protected AbsListView.OnScrollListener scrollListener;

    /**
     * Set a OnScrollListener
     *
     * @param scrollListener OnScrollListener instance
     */
    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        // May stay null; subclasses forward their list's scroll events to it only when it is set.
        this.scrollListener = scrollListener;
    }

}

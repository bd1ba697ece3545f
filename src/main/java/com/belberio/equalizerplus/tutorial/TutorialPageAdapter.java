/*
 * Feeds tutorial slides to the pager, with the page count fixed from the list size given to the
 * constructor. Each page becomes a TutorialSlideFragment that gets its slide, its position, the
 * shared exit listener and a displayed total of size minus 2, which leaves out the first and last
 * slides. For the points tutorial's 5 slides, that total is 3.
 */
package com.belberio.equalizerplus.tutorial;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belberio.equalizerplus.utils.ui.actionbar.CustomFragment;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomPagerAdapter;

import java.util.List;

public class TutorialPageAdapter extends CustomPagerAdapter {
    private View.OnClickListener onExitClickListener = null;
    private List<TutorialSlide> listSlides = null;

    public TutorialPageAdapter(FragmentManager fragmentManager, Context context, List<TutorialSlide> listSlides,View.OnClickListener onExitClickListener) {
        // The count is taken here once, so slides added to the list afterwards get no page.
        super(fragmentManager, context, listSlides.size());
        this.listSlides = listSlides;
        this.onExitClickListener = onExitClickListener;
    }

    @Override
    protected CustomFragment instantiateFragment(int position) {
        CustomFragment fragment = new TutorialSlideFragment(listSlides.get(position), position, listSlides.size()-2, onExitClickListener);
        return fragment;
    }
}

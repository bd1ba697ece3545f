package com.belberio.equalizerplus.fragments.sources;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.belberio.equalizerplus.activities.HomeActivity;
import com.belberio.equalizerplus.adapters.CompactLibraryPagerAdapter;
import com.belberio.equalizerplus.adapters.LibraryPagerAdapter;
import com.belberio.equalizerplusforandroidpro.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing classic tracks and others albums list section, depending on the passed argument.
 * Only the {@link LibraryDefaultFragment#newInstance} method must be used to create the fragment.
 */
public class LibraryDefaultFragment extends Fragment {

    /**
     * Fragment argument.
     * <p>Type : int. Source id of the music source</p>
     */
    private static final String ARG_SOURCE_ID = "LibraryDefaultFragment.Args.ARG_SOURCE_ID";

    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    protected PagerAdapter pagerAdapter;

    // Activity
    private HomeActivity homeActivity;

    // Data used to clip header
    private int toolbarHeight;
    private Toolbar toolbar;
    private ClippingHeader clippingHeader;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * argument.
     *
     * @param trackSourceId Id of the music source wanted. 0 is the pseudo source id to show library.
     * @return A new instance of fragment LibraryDefaultFragment.
     */
    public static LibraryDefaultFragment newInstance(int trackSourceId) {
        LibraryDefaultFragment fragment = new LibraryDefaultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SOURCE_ID, trackSourceId);
        fragment.setArguments(args);
        return fragment;
    }

    public LibraryDefaultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HomeActivity) {
            homeActivity = (HomeActivity) activity;
        } else {
            // homeActivity supplies the toolbar in onCreateView, so attaching to any other activity fails
            // early.
            throw new IllegalArgumentException("Must be attached to a HomeActivity. Found: " + activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_music_source_library, container, false);

        // Get the fragment args
        Bundle args = getArguments();

        // The source id has no default, so a bundle without it is rejected.
        if (!args.containsKey(ARG_SOURCE_ID)) {
            throw new IllegalArgumentException("Missing arguments. No source id found. Please use newInstance()");
        }
        final int sourceId = args.getInt(ARG_SOURCE_ID);

        // The height is negated because the clipped views move up by at most this amount. With a
        // 56 px bar, currentScroll ranges from -56 (hidden) to 0 (shown).
        toolbarHeight = -getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

        tabStrip = rootView.findViewById(R.id.fragment_music_source_pager_tabs);

        viewPager = rootView.findViewById(R.id.fragment_music_source_view_pager);

        toolbar = homeActivity.getToolbar();

        clippingHeader = new ClippingHeader(toolbarHeight);
        // the toolbar should be hidden when scrolling.
        clippingHeader.addClippedView(toolbar);
        // the tabstrip should be hidden when scrolling.
        clippingHeader.addClippedView(rootView.findViewById(R.id.fragment_music_source_pager_tabs_container));

        // TODO must manage every type of library if necessary
        // special pager adapter for the library default
        // (for now if we have a source id we treat it in generic pager adapter)
        if (sourceId == 0) {
            pagerAdapter = new LibraryPagerAdapter(getActivity(), clippingHeader, getChildFragmentManager());
        } else {
            pagerAdapter = new CompactLibraryPagerAdapter(getActivity(), sourceId, clippingHeader, getChildFragmentManager());
        }

        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
        // Page changes reach clippingHeader through the tab strip, which brings the views back
        // when paging while they are hidden.
        tabStrip.setOnPageChangeListener(clippingHeader);

        return rootView;
    }

    @Override
    public void onDetach() {
        toolbar = null;
        super.onDetach();
    }

    /**
     * This class listens to list scrolls and page changes and takes care of the sinking animation.
     * Scrolling down translates the registered views up until they are fully clipped, scrolling up
     * brings them back. When the scrolling stops, the views settle to the nearest end with an
     * animation; paging while they are fully clipped brings them back.
     */
    public static class ClippingHeader implements AbsListView.OnScrollListener, ViewPager.OnPageChangeListener {

        /**
         * NORMAL means fully shown (currentScroll 0), CLIPPED means fully hidden (currentScroll
         * equals headerHeight), and CLIPPING is anywhere between.
         */
        private static final int STATE_NORMAL = 1;
        private static final int STATE_CLIPPING = 2;
        private static final int STATE_CLIPPED = 3;

        /**
         * This is zero or negative, and currentScroll stays within headerHeight..0.
         */
        private final int headerHeight;
        private final List<View> clippedViews;
        private final ObjectAnimator scrollAnimator;

        /**
         * This holds the last scroll step larger than 1 px in size. Its sign decides which way
         * settle goes, and its initial 0 makes settle hide the views.
         */
        private int scrollDelta;
        private int state;
        private int currentScroll;
        private int lastTop;
        /**
         * -1 matches no position, so the first tracked scroll only records a baseline.
         */
        private int lastFirstVisible;

        public ClippingHeader(int headerHeight) {
            this.headerHeight = headerHeight;
            clippedViews = new ArrayList<>();
            state = STATE_NORMAL;
            currentScroll = 0;
            lastTop = 0;
            lastFirstVisible = -1;
            // Animates the "currentScroll" property through setCurrentScroll.
            scrollAnimator = ObjectAnimator.ofInt(this, "currentScroll", 0);
        }

        private void applyTranslation() {
            for (View view : clippedViews) {
                ViewHelper.setTranslationY(view, currentScroll);
            }
        }

        /**
         * The views are translated by the change in the first child's top since the last call.
         * When the first visible item changes, the tops are not comparable, so the call only
         * rebaselines.
         */
        private void updateFromScroll(AbsListView view, int firstVisibleItem) {
            // Calculate the scroll delta.
            View firstChild = view.getChildAt(0);
            int top = firstChild.getTop() - view.getPaddingTop();
            if (lastFirstVisible != firstVisibleItem) {
                // The first visible item changed, restart tracking from here.
                lastFirstVisible = firstVisibleItem;
                lastTop = top;
            } else {
                int delta = top - lastTop;
                // Steps of 1 px still move currentScroll below; they only leave the settle
                // direction unchanged.
                if (Math.abs(delta) > 1) {
                    // Ignore tiny deltas.
                    scrollDelta = delta;
                }
                lastTop = top;

                switch (state) {
                    case STATE_CLIPPED:
                        // Content moving down starts revealing from the fully hidden position.
                        // This step's delta is applied only from the next event.
                        if (delta > 0) {
                            state = STATE_CLIPPING;
                            currentScroll = headerHeight;
                        }
                        break;
                    case STATE_CLIPPING:
                        // The sum is clamped to headerHeight..0. With headerHeight -56,
                        // currentScroll -50 and delta -10, the sum -60 is held at -56 and the
                        // state becomes CLIPPED.
                        currentScroll += delta;
                        if (currentScroll > 0) {
                            currentScroll = 0;
                            state = STATE_NORMAL;
                        } else if (currentScroll < headerHeight) {
                            currentScroll = headerHeight;
                            state = STATE_CLIPPED;
                        }
                        break;
                    case STATE_NORMAL:
                        // Content moving up starts clipping from 0. As in CLIPPED, this first
                        // delta itself is not applied.
                        if (delta < 0) {
                            state = STATE_CLIPPING;
                            currentScroll = 0;
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Not supported state. Found: " + state);
                }
            }

            applyTranslation();
        }

        /**
         * The state becomes NORMAL at once while the animation brings currentScroll back to 0.
         * Clearing lastFirstVisible makes the next scroll rebaseline, since it may come from
         * another page's list.
         */
        private void reset() {
            state = STATE_NORMAL;
            lastTop = 0;
            lastFirstVisible = -1;
            scrollAnimator.cancel();
            scrollAnimator.setIntValues(currentScroll, 0);
            scrollAnimator.start();
        }

        /**
         * Only a partial clip is settled. A positive last step moves toward shown (0); otherwise
         * the views move toward hidden (headerHeight).
         */
        private void settle() {
            if (state != STATE_CLIPPING) {
                return;
            }
            int target;
            if (scrollDelta > 0) {
                target = 0;
                state = STATE_NORMAL;
            } else {
                target = headerHeight;
                state = STATE_CLIPPED;
            }

            scrollAnimator.cancel();
            scrollAnimator.setIntValues(currentScroll, target);
            scrollAnimator.start();
        }

        /**
         * scrollAnimator finds this through the "currentScroll" property name, so renaming it
         * breaks the animation.
         */
        public void setCurrentScroll(int value) {
            currentScroll = value;
            applyTranslation();
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // Bring the clipped views back when paging while they are fully clipped.
            if (state == STATE_CLIPPED) {
                reset();
            }
        }

        @Override
        public void onPageSelected(int value) {

        }

        @Override
        public void onPageScrollStateChanged(int value) {

        }

        public void addClippedView(View view) {
            // Adding the same view twice keeps a single entry.
            if (!clippedViews.contains(view)) {
                clippedViews.add(view);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // An empty list has no child to measure, so nothing is tracked.
            if (view.getChildAt(0) == null) {
                return;
            }

            updateFromScroll(view, firstVisibleItem);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Views settle only once scrolling has stopped.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                settle();
            }
        }

    }
}

/*
 * Shows one of three pages (current set list, sleep timer, clip finder) above the screen below it,
 * or none, with each page named by a string id and built only when first needed. showPage adds the
 * new page to pageContainer and starts a transition. finishTransition then removes and pauses the
 * previous page, hides this screen when the target is "none", resumes or pauses the screen below,
 * and notifies listeners. In tablet landscape the pages sit in a side container over a dimmed
 * background, and opening from or closing to "none" fades the whole screen with animationProgress.
 * Other transitions use SlidingPanelAnimations or finish at once. While a transition runs, further
 * showPage calls are refused.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import android.support.v4.content.ContextCompat;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Property;
import com.nineoldandroids.view.ViewHelper;

import com.belberio.equalizerplus.internal.checks.Preconditions;
import com.belberio.equalizerplus.v2.slidingpanel.LinearLayoutStackedScreen;
import com.belberio.equalizerplus.v2.slidingpanel.Pausable;
import com.belberio.equalizerplus.v2.slidingpanel.SlidingPanelAnimations;
import com.belberio.equalizerplus.v2.slidingpanel.StackedScreen;
import com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder.ClipFinderView;
import com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer.SleepTimerView;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.HashMap;
import java.util.Map;

public class FrontStackedScreen extends LinearLayoutStackedScreen implements
        View.OnClickListener, Animator.AnimatorListener, SlidingPanelAnimations.HideEndListener,
        SlidingPanelAnimations.ShowEndListener {

    /**
     * True only on a tablet in landscape, as read from resources in init.
     */
    private boolean tabletMode;
    /**
     * Set by each showPage and true when the target is "none". finishTransition reads it to decide
     * what to hide, resume or pause.
     */
    private boolean hidingPage;
    /**
     * Set while a transition runs and cleared in finishTransition, which is the only place it is
     * cleared.
     */
    private boolean transitioning;

    private ViewGroup pageContainer;

    private StackedScreen abovePage;
    private StackedScreen belowPage;

    /**
     * "none" means that no page is shown.
     */
    private String currentPageId = "none";
    private String lastPageId = "none";

    /**
     * initPages registers the known ids with null values and getOrCreatePage fills them in. An id
     * that was never registered throws.
     */
    private final Map<String,Pausable> pages;

    /**
     * Drives the alpha of the whole screen over 400 ms, from 0 to 1 to fade in or from 1 to 0 to
     * fade out.
     */
    protected final ObjectAnimator animationProgress;

    public FrontStackedScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

        pages = new HashMap<>();

        // The property below forwards to setAnimationProgress.
        animationProgress = ObjectAnimator.ofFloat(this,
                new Property<FrontStackedScreen, Float>(Float.class, "animationProgress") {
                    @Override
                    public Float get(FrontStackedScreen object) {
                        return ViewHelper.getAlpha(object);
                    }

                    @Override
                    public void set(FrontStackedScreen object, Float value) {
                        object.setAnimationProgress(value);
                    }
                }, 0f, 1f).setDuration(400);

        init(context);
    }

    private Pausable getCurrentPage() {
        return getOrCreatePage(currentPageId);
    }

    /**
     * Returns null for "none", because its registered value stays null, and throws only for ids
     * that were never registered.
     */
    private Pausable getLastPage() {
        if(pages.containsKey(lastPageId)) {
            return pages.get(lastPageId);
        }
        throw new IllegalStateException("Missing last page reference. mLastPageId = " + lastPageId + ".");
    }

    private boolean addCurrentPage(boolean atBottom) {
        int index;
        Pausable page;
        // Nothing is added for "none".
        if((page = getCurrentPage()) == null) {
            return false;
        }
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // Index 0 puts the page beneath the existing children, and -1 adds it on top.
        if (atBottom) {
            index = 0;
        } else {
            index = -1;
        }
        pageContainer.addView((View) page, index);
        return true;
    }

    // Pages are created lazily the first time they are requested.
    private Pausable getOrCreatePage(String pageId) {
        // "none" returns before the map lookup, so it works even in edit mode, where no ids are
        // registered.
        if("none".equals(pageId)) {
            return null;
        }
        Pausable page;
        if(pages.containsKey(pageId)) {
            // The id is registered but the page is not built yet, so it is created now and stored
            // for later calls.
            if((page = pages.get(pageId)) != null) {
                return page;
            }
            Context context = getContext();
            switch (pageId) {
                case "CurrentSetListPage":
                    page = new CurrentSetListPage(context);
                    break;
                case "SleepTimerPage":
                    page = new SleepTimerView(context);
                    break;
                case "ClipFinderPage":
                    page = new ClipFinderView(context);
                    break;
                default:
                    throw new IllegalStateException("Wrong page id");
            }
            pages.put(pageId, page);
            return page;
        }
        throw new IllegalStateException("Missing current page reference. id = " + pageId + ".");
    }

    private void animateOut() {
        // The listener is added each time and removed in onAnimationEnd, so finishTransition runs
        // once per fade.
        animationProgress.setFloatValues(1.0f, 0.0f);
        animationProgress.addListener(this);
        animationProgress.start();
    }

    private void init(Context context) {
        Preconditions.requireNotNull(context);
        View rootView = inflate(context, R.layout.view_second_stacked_screen, this);
        setOrientation(HORIZONTAL);
        setWeightSum(100.0f);
        setOnClickListener(this);
        setVisibility(View.GONE);
        // Tablet mode needs both resource flags: a tablet, and not portrait.
        boolean tabletLandscape = getResources().getBoolean(R.bool.isTablet) && !getResources().getBoolean(R.bool.isPortrait);
        tabletMode = tabletLandscape;
        ViewGroup container = tabletMode
                ? (FrameLayout) rootView.findViewById(R.id.view_second_stacked_screen_tablet_container)
                : this;
        pageContainer = container;
        if (tabletMode) {
            // On tablets in landscape the pages are shown in a side container over a dimmed background.
            findViewById(R.id.view_second_stacked_screen_tablet_empty_space).setVisibility(VISIBLE);
            pageContainer = (FrameLayout) rootView.findViewById(R.id.view_second_stacked_screen_tablet_container);
            pageContainer.setVisibility(VISIBLE);
            setOnClickListener(this);
            // The dimmed background fills the empty space, and a tap on it reaches onClick, which
            // closes the page.
            setBackgroundColor(ContextCompat.getColor(context, R.color.black_70));
        } else {
            pageContainer = this;
        }
        initPages();
    }

    private void initPages() {
        if (!isInEditMode()) {
            // Null values mark the ids as valid, and the pages are built later by getOrCreatePage.
            pages.put("none", null);
            pages.put("CurrentSetListPage", null);
            pages.put("SleepTimerPage", null);
            pages.put("ClipFinderPage", null);
        }
        // currentPageId is still "none" here, so this adds nothing.
        addCurrentPage(true);
    }

    private void finishTransition() {
        // When the previous id is "none", getLastPage returns null and nothing is removed.
        removeLastPage();
        if (hidingPage) {
            setVisibility(GONE);
        }
        // The screen below is resumed when this screen closes and paused when a page opens over
        // it.
        if (belowPage != null && hidingPage) {
            belowPage.onResume();
        } else if (belowPage != null) {
            belowPage.onPause();
        }
        // On phones the screen below is hidden while a page covers it, and prepareShow makes it
        // visible again before a later transition.
        if (!(tabletMode || hidingPage)) {
            StackedScreen stackedScreen = belowPage;
            if (stackedScreen != null && (stackedScreen instanceof View)) {
                ((View) stackedScreen).setVisibility(GONE);
            }
        }
        // The flag is cleared before listeners are notified, so a listener may call showPage
        // again.
        transitioning = false;
        notifyPageChanged(true, currentPageId);
    }

    private boolean removeLastPage() {
        Pausable lastPage;
        if ((lastPage = getLastPage()) == null) {
            return false;
        }
        View pageView = (View) lastPage;
        // The page is detached from whatever parent holds it, which lets it be added again later.
        ViewGroup parent = (ViewGroup) pageView.getParent();
        if (parent != null) {
            parent.removeView(pageView);
        }
        lastPage.onPause();
        return true;
    }

    private void animateIn() {
        animationProgress.setFloatValues(0.0f, 1.0f);
        animationProgress.addListener(this);
        animationProgress.start();
    }

    private void prepareShow() {
        // When opening a page on a hidden screen, the screen itself is made visible. In every
        // other case, the screen below is made visible again.
        if (!hidingPage && getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
        } else if (belowPage != null && (belowPage instanceof View)) {
            View pageView = (View) belowPage;
            if (pageView.getVisibility() != VISIBLE) {
                pageView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onHidden(View view) {
        finishTransition();
    }

    @Override
    public void onShown(View view) {
        finishTransition();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        animationProgress.removeAllListeners();
        finishTransition();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public StackedScreen getAbove() {
        return abovePage;
    }

    @Override
    public StackedScreen getBelow() {
        return belowPage;
    }

    @Override
    public String getCurrentPageId() {
        return currentPageId;
    }

    @Override
    public boolean showPage(String pageId, boolean animate) {
        // Asking for the page already shown succeeds without a transition.
        if (currentPageId.equals(pageId)) {
            return true;
        }
        // Returns false so the caller knows that the request was dropped during another
        // transition.
        if (transitioning) {
            return false;
        }
        transitioning = true;
        hidingPage = "none".equals(pageId);
        prepareShow();
        View pageView = (View) getOrCreatePage(pageId);
        // A page being shown must have no parent, because removeLastPage detaches it when it is
        // replaced.
        if (!(hidingPage || pageView == null || pageView.getParent() == null)) {
            throw new IllegalStateException("The page to show has a parent");
        }
        lastPageId = currentPageId;
        currentPageId = pageId;
        // When hiding, this adds nothing, because the current id is now "none".
        addCurrentPage(false);
        // In tablet mode, only closing and opening from "none" fade the whole screen. Switching
        // from one page to another falls through to the slide path.
        if (tabletMode && hidingPage) {
            animateOut();
            return true;
        } else if (tabletMode && "none".equals(lastPageId)) {
            animateIn();
            return true;
        } else {
            // When hiding, the outgoing page slides; when showing, the incoming page slides.
            if (hidingPage) {
                pageView = (View) getLastPage();
            } else {
                pageView = (View) getCurrentPage();
            }
            // Without animation, on API 15 or lower, or with no page view, the transition finishes
            // at once.
            if (!animate || Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                    || pageView == null) {
                finishTransition();
                return true;
            }
            final View targetView = pageView;
            ViewTreeObserver viewTreeObserver = pageView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Start the animation once the page has been laid out.
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (hidingPage) {
                            SlidingPanelAnimations.hideWithAnimation(FrontStackedScreen.this, targetView);
                        } else {
                            SlidingPanelAnimations.showWithAnimation(FrontStackedScreen.this, targetView);
                        }
                        return true;
                    }
                });
                return true;
            }
            // A dead view tree cannot deliver the pre-draw call, so the transition finishes now.
            finishTransition();
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Only in tablet mode does a tap on the screen's own area (the dimmed space) close the
        // page.
        if(v == this && tabletMode) {
            showPage("none", true);
        }
    }

    @Override
    public boolean isPageShown(String pageId) {
        return currentPageId.equals(pageId);
    }

    @Override
    public void setAbove(StackedScreen stackedScreen) {
        Preconditions.requireNotNull(stackedScreen);
        abovePage = stackedScreen;
    }

    protected void setAnimationProgress(float progress) {
        // Progress maps straight to alpha, so 0.5 makes the screen half transparent.
        ViewHelper.setAlpha(this, progress);
    }

    @Override
    public void setBelow(StackedScreen stackedScreen) {
        Preconditions.requireNotNull(stackedScreen);
        belowPage = stackedScreen;
    }
}

package com.belberio.equalizerplus.v2.slidingpanel.back;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import android.support.v4.app.FragmentActivity;

import app.rating.ElapsedTimeRatingStrategy;
import app.rating.Ratings;

import com.belberio.equalizerplus.internal.checks.Preconditions;
import com.belberio.equalizerplus.v2.slidingpanel.FrameLayoutStackedScreen;
import com.belberio.equalizerplus.v2.slidingpanel.Pausable;
import com.belberio.equalizerplus.v2.slidingpanel.SlidingPanelAnimations;
import com.belberio.equalizerplus.v2.slidingpanel.StackedScreen;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BackStackedScreen extends FrameLayoutStackedScreen
        implements View.OnClickListener, SlidingPanelAnimations.HideEndListener,
        SlidingPanelAnimations.ShowEndListener {

    /**
     * 5 minutes, i.e. 300000 ms, passed to ElapsedTimeRatingStrategy.
     */
    public static final long RATING_DELAY = TimeUnit.MINUTES.toMillis(5);
    /**
     * The control visibility elements
     */
    private StackedScreen above;
    private StackedScreen below;

    private String currentPageId;

    private boolean coverPageShown; //Indicate if the page to show is the cover page
    private boolean pageSwitching;  //Indicate if the panel us currently transitioning

    /**
     * Keys are registered with null values in initPages and filled lazily. "none" always stays
     * null.
     */
    private final Map<String, Pausable> pageCache = new HashMap<>();

    protected final Map<String, ImageButton> launcherButtons = new HashMap<>();

    public BackStackedScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The screen starts on the cover page.
        currentPageId = "CoverPage";

        init(context);
    }

    /**
     * A null page (id "none") hides this screen and returns false. Otherwise the screen is made
     * visible and the page is resumed before it is attached.
     */
    private boolean attachCurrentPage(boolean toHide) {
        Pausable page = getCurrentPage();

        if (page == null) {
            //Cover page should be hidden
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
            }
            return false;
        } else {
            //Cover page should be visible
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        }

        page.onResume();

        // Index 0 places the new page behind the existing children, so the page being hidden stays
        // on top while it animates out. Index 1 places it just above the first child, so it covers
        // the outgoing page.
        final int idx = (getChildCount() != 1 && !toHide) ? 1 : 0;
        addView((View) page, idx);
        return true;
    }

    /**
     * "none" maps to no page. Any other id must be registered in pageCache or an
     * IllegalStateException is thrown. Each page is created once and reused afterwards.
     */
    private Pausable getOrCreatePage(String pageId) {

        if ("none".equals(pageId)) //if page is "none", return directly null
        {
            return null;
        }

        if (!pageCache.containsKey(pageId)) //if the page is not in the cache, throw exception
        {
            throw new IllegalStateException("Missing current page reference. id = " + pageId + ".");
        }

        Pausable result = pageCache.get(pageId);
        if (result != null) {
            return result;
        }

        final Context context = getContext();
        switch (pageId) {
            case "VisualizerPage":
                result = new VisualizerPage(context);
                break;
            case "DjModePage":
                result = new DjModePage(context);
                break;
            case "EqualizerPage":
                result = new EqualizerPage(context);
                break;
            case "CoverPage":
                result = new CoverPage(context);
                break;
            case "BassBoostPage":
                result = new BassBoostPage(context);
                break;
            default:
                throw new IllegalStateException("Wrong page id");
        }

        pageCache.put(pageId, result);

        return result;
    }

    private boolean showRatingDialog() {
        Context context = getContext();
        return Ratings.builder(context)
                .setTitle(context.getString(R.string.activity_home_rating_title))
                .setTheme(R.style.RatingDialog)
                .show(((FragmentActivity) context).getSupportFragmentManager(),
                        new ElapsedTimeRatingStrategy(context, RATING_DELAY));
    }

    private Pausable getCurrentPage() {
        return getOrCreatePage(currentPageId);
    }

    /**
     * With three children, the view to hide is at 1 when the cover page is shown and at 0
     * otherwise. With two children it is always at 0.
     */
    private View getViewToHide() {
        final int viewCount = getChildCount();

        View view;
        if (viewCount == 3) //There is three cases (No screen in the backstack | One or more screen)
        {
            view = getChildAt(coverPageShown ? 1 : 0); //Two cases (Cover page | One or more screen)
        } else if (viewCount == 2) {
            view = getChildAt(0); //One cases (Cover page)
        } else {
            throw new IllegalStateException("This view has not the good (getChildCount() == "
                    + viewCount + ") != 3");
        }
        return view;
    }

    /**
     * Switches the screen above to "none" without animation.
     */
    private void resetAbove() {
        StackedScreen aboveScreen = above;

        if (aboveScreen != null) {
            aboveScreen.showPage("none", false);
        }
    }

    private void init(Context context) {
        Preconditions.requireNotNull(context);
        // Must be a FragmentActivity, because showRatingDialog casts the context to reach its
        // fragment manager.
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException("FirstStackedScreen must be attached to a " +
                    "FragmentActivity. Found: " + context);
        }

        inflate(context, R.layout.view_first_stacked_screen, this);

        initPages();
        bindLauncherButtons();
    }

    private void initPages() {

        if (!isInEditMode()) {
            pageCache.put("none", null);
            pageCache.put("CoverPage", null);
            pageCache.put("BassBoostPage", null);
            pageCache.put("EqualizerPage", null);
            pageCache.put("VisualizerPage", null);
            pageCache.put("DjModePage", null);
        }

        attachCurrentPage(true);
    }

    /**
     * The old page is removed before pageSwitching is cleared, so a new showPage cannot start
     * while three pages are attached.
     */
    private void closePage() {
        removeCurrentPage();
        resetAbove();
        pageSwitching = false;

        notifyPageChanged(true, currentPageId);
    }

    /**
     * Three children are required, or two when the new page is "none" and none was attached, in
     * which case the outgoing page sits at 0. When the cover page was just shown it was inserted at
     * index 0, so the outgoing page sits at 1. Any other new page was inserted at 1, so the
     * outgoing page sits at 0. The page is paused before it is removed.
     */
    private boolean removeCurrentPage() {
        final int viewCount = getChildCount();
        final int idx;

        if (viewCount == 3) //There is three cases (No screen in the backstack | One or more screen)
        {
            idx = coverPageShown ? 1 : 0; //Two cases (Cover page | One or more screen)
        } else if (viewCount == 2 && "none".equals(currentPageId)) {
            idx = 0; //No new page was attached ("none")
        } else if (viewCount == 2) {
            return false; //The previous page was "none": no page to remove
        } else {
            throw new IllegalStateException("This view has not the good (getChildCount() == "
                    + viewCount + ") != 3");
        }

        Pausable page = (Pausable) getChildAt(idx);
        page.onPause();
        removeViewAt(idx);
        return true;
    }

    private void updateLauncherButtons() {
        for (String pageId : launcherButtons.keySet()) {
            ImageButton button = launcherButtons.get(pageId);
            // The current page's button goes to level 1 unless it is already at 1, in which case
            // it drops back to 0. Every other button goes to 0.
            boolean checked = pageId.equals(currentPageId) && button.getDrawable().getLevel() != 1;
            button.setImageLevel(checked ? 1 : 0);
        }
    }

    /**
     * Picking the launcher of the page already shown returns to the cover page. The rating dialog
     * is requested on every pick, and the strategy decides whether it actually appears.
     */
    private void showPageFromLauncher(String pageId, boolean animate) {
        Preconditions.requireNotNull(pageId);
        if (pageId.equals(getCurrentPageId())) {
            pageId = "CoverPage";
        }

        showPage(pageId, animate);

        // Show rating dialog when user select a launcher.
        showRatingDialog();
    }

    @Override
    public void onHidden(View view) {
        closePage();
    }

    @Override
    public void onShown(View view) {
        closePage();
    }

    /**
     * @return the screen registered above, or null if none is registered
     */
    @Override
    public StackedScreen getAbove() {
        return above;
    }

    /**
     * @return the screen registered below, or null if none is registered
     */
    @Override
    public StackedScreen getBelow() {
        return below;
    }

    /**
     * @return the id of the Pausable currently inflated on the screen
     */
    @Override
    public String getCurrentPageId() {
        return currentPageId;
    }

    /**
     * Returns false only while a transition is in progress. Asking for the current id changes
     * nothing beyond resetting the screen above. pageSwitching stays true until closePage runs,
     * either directly or from the animation end callbacks.
     */
    @Override
    public boolean showPage(String pageId, boolean animated) {
        //Do nothing if the target page is the same as the current
        if (currentPageId.equals(pageId)) {
            resetAbove();
            return true;
        }
        //Do nothing if the current panel is transitioning
        if (pageSwitching) {
            return false;
        }
        //Ensure that the current panel is not already transitioning
        pageSwitching = true;
        //Indicate if the next page is the cover page
        coverPageShown = "CoverPage".equals(pageId);

        //Get or create the pause able for this transition
        final View page = (View) getOrCreatePage(pageId);
        //Check that the page has no parent
        if (page != null && page.getParent() != null) {
            throw new IllegalStateException("The page to show has a parent");
        }
        //Register for next time
        currentPageId = pageId;
        //Attached current page
        attachCurrentPage(coverPageShown);
        //Update launcher buttons if any
        updateLauncherButtons();

        View toHide;

        if (coverPageShown) //if the Cover Page is shown
        {
            toHide = getViewToHide(); //hide the current page
        } else {
            toHide = page; // show the new page
        }

        //Animated the transition if needed
        if (!animated || Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                || toHide == null) {
            closePage();
            return true;
        }

        //If the view tree observer is alive, wait for the next draw to animate the transition
        ViewTreeObserver viewTreeObserver = toHide.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            final View targetView = toHide;

            // The animation waits for the next pre-draw so the newly added view has been laid out.
            // The listener removes itself so it fires once. onHidden and onShown then finish the
            // switch through closePage.
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    targetView.getViewTreeObserver().removeOnPreDrawListener(this);

                    if (coverPageShown) {
                        SlidingPanelAnimations.hideWithAnimation(BackStackedScreen.this, targetView);
                    } else {
                        SlidingPanelAnimations.showWithAnimation(BackStackedScreen.this, targetView);
                    }
                    return true;
                }
            });
            //If animation can be performed, return right now
            return true;
        }
        //Otherwise close the page without animation
        closePage();
        return true;
    }

    protected void bindLauncherButtons() {
        launcherButtons.put("BassBoostPage", (ImageButton) findViewById(R.id.launcher_action_bass_boost));
        launcherButtons.put("EqualizerPage", (ImageButton) findViewById(R.id.launcher_action_equalizer));
        launcherButtons.put("VisualizerPage", (ImageButton) findViewById(R.id.launcher_action_visualizer));
        launcherButtons.put("DjModePage", (ImageButton) findViewById(R.id.launcher_action_dj_mode));

        for (View v : launcherButtons.values()) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.launcher_action_bass_boost:
                showPageFromLauncher("BassBoostPage", true);
                break;
            case R.id.launcher_action_dj_mode:
                showPageFromLauncher("DjModePage", true);
                break;
            case R.id.launcher_action_equalizer:
                showPageFromLauncher("EqualizerPage", true);
                break;
            case R.id.launcher_action_visualizer:
                showPageFromLauncher("VisualizerPage", true);
                break;
        }
    }

    @Override
    public boolean isCurrentPage(String pageId) {
        Preconditions.requireNotNull(pageId);
        return currentPageId.equals(pageId);
    }

    @Override
    public void setAbove(StackedScreen screen) {
        Preconditions.requireNotNull(screen);
        above = screen;
    }

    @Override
    public void setBelow(StackedScreen screen) {
        Preconditions.requireNotNull(screen);
        below = screen;
    }
}

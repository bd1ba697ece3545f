package com.belberio.equalizerplus.v2.slidingpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link StackedScreen} on a FrameLayout: keeps the page listeners and hands pause and resume on
 * to the pages it holds. Subclasses own the pages and say which one is current.
 */
public abstract class FrameLayoutStackedScreen extends FrameLayout implements StackedScreen {

    private final List<PageChangeListener> pageListeners = new ArrayList<>();

    public FrameLayoutStackedScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract boolean isCurrentPage(String pageId);

    public abstract StackedScreen getAbove();

    public abstract StackedScreen getBelow();

    @Override
    public boolean isPageShown(String pageName) {
        return isCurrentPage(pageName);
    }

    @Override
    public void addPageListener(PageChangeListener listener) {
        pageListeners.add(listener);
    }

    @Override
    public void removePageListener(PageChangeListener listener) {
        pageListeners.remove(listener);
    }

    protected void notifyPageChanged(boolean visible, String pageName) {
        notifyPageChanged(pageListeners, visible, pageName);
    }

    @Override
    public void onPause() {
        dispatchPause(this, false);
    }

    @Override
    public void onResume() {
        dispatchPause(this, true);
    }

    /**
     * Calls each listener, on a copy of the list, so that a listener may remove itself.
     */
    static void notifyPageChanged(List<PageChangeListener> listeners, boolean visible, String pageName) {
        for (PageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageChanged(visible, pageName);
        }
    }

    /**
     * Resumes or pauses every page (a {@link Pausable} view) held under the given group: the pages
     * shown, since a page is attached only while it is shown or animating.
     */
    static void dispatchPause(ViewGroup group, boolean resume) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Pausable) {
                if (resume) {
                    ((Pausable) child).onResume();
                } else {
                    ((Pausable) child).onPause();
                }
            } else if (child instanceof ViewGroup) {
                dispatchPause((ViewGroup) child, resume);
            }
        }
    }
}

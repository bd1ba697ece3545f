package com.belberio.equalizerplus.v2.slidingpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link StackedScreen} on a LinearLayout, as {@link FrameLayoutStackedScreen} is on a
 * FrameLayout: page listeners, and pause and resume handed on to the pages it holds.
 */
public abstract class LinearLayoutStackedScreen extends LinearLayout implements StackedScreen {

    private final List<PageChangeListener> pageListeners = new ArrayList<>();

    public LinearLayoutStackedScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract StackedScreen getAbove();

    public abstract StackedScreen getBelow();

    @Override
    public void addPageListener(PageChangeListener listener) {
        pageListeners.add(listener);
    }

    @Override
    public void removePageListener(PageChangeListener listener) {
        pageListeners.remove(listener);
    }

    protected void notifyPageChanged(boolean visible, String pageName) {
        FrameLayoutStackedScreen.notifyPageChanged(pageListeners, visible, pageName);
    }

    @Override
    public void onPause() {
        FrameLayoutStackedScreen.dispatchPause(this, false);
    }

    @Override
    public void onResume() {
        FrameLayoutStackedScreen.dispatchPause(this, true);
    }
}

/*
 * Tracks whether the layout is resumed with a flag that onResume sets and onPause clears.
 * Detaching from the window calls onPause first if the layout is still resumed, so subclasses get
 * a final pause.
 */
package com.belberio.equalizerplus.v2.slidingpanel;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BasePausableFrameLayout extends FrameLayout implements Pausable {

    protected boolean resumed;

    public BasePausableFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (resumed) {
            onPause();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onPause() {
        resumed = false;
    }

    @Override
    public void onResume() {
        resumed = true;
    }

    protected boolean isResumed() {
        return resumed;
    }
}

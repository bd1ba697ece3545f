package com.belberio.equalizerplus.util;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Shake animations that point the user at a view, such as a field that was refused.
 */
public final class ShakeAnimations {

    private ShakeAnimations() {
    }

    /**
     * Builds, without starting it, a short side-to-side shake of the view that ends where it
     * began. The view moves at most offset pixels to each side.
     */
    public static ObjectAnimator animateShake(View view, int offset) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                0, offset, -offset, offset, -offset, offset / 2f, -offset / 2f, 0);
        animator.setDuration(500);
        return animator;
    }
}

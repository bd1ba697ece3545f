/*
 * Builds the show and hide transitions for panel views and reports when they finish. On Lollipop
 * and later it uses a 500 ms circular reveal or shrink, centred according to the portrait flag.
 * Older versions get a 300 ms alpha fade, plus a runnable posted 320 ms later that fires the
 * callback if the fade has not ended. An AtomicBoolean per call makes the fade path call its
 * listener at most once. The view's visibility is never changed by these methods.
 */
package com.belberio.equalizerplus.v2.slidingpanel;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.belberio.equalizerplusforandroidpro.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class SlidingPanelAnimations {

    /**
     * Shared by both fades, so they start slowly and speed up.
     */
    public static final AccelerateInterpolator INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Returns a new 300 ms fade from alpha 1 to 0 on each call, so each view gets its own
     * animation state and listener.
     */
    protected static Animation fadeOutAnimation() {
        final Animation a = new AlphaAnimation(1.00f, 0.00f);

        a.setInterpolator(INTERPOLATOR);
        a.setDuration(300);

        return a;
    }

    protected static Animation fadeInAnimation() {
        final Animation a = new AlphaAnimation(0.00f, 1.00f);

        a.setInterpolator(INTERPOLATOR);
        a.setDuration(300);

        return a;
    }

    /**
     * A circular shrink from radius maxSize to 0 over 500 ms. Twice the larger side always exceeds
     * the view's diagonal; for example, 400×600 gives 1200 against a diagonal of about 721.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected static Animator createShrinkAnimator(View view) {
        Context context = view.getContext();
        int maxSize = 2 * Math.max(view.getWidth(), view.getHeight());
        int cx = 0;
        int cy = 0;
        // R.bool.isPortrait picks the centre. In portrait it is the midpoint of the left and right
        // bounds at the bottom bound; otherwise it is the left bound at the midpoint of the top
        // and bottom bounds.
        if (context.getResources().getBoolean(R.bool.isPortrait)) {
            cx = (view.getLeft() + view.getRight()) / 2;
            cy = view.getBottom();
        } else {
            cx = view.getLeft();
            cy = (view.getBottom() + view.getTop()) / 2;
        }

        Animator a = ViewAnimationUtils.createCircularReveal(view, cx, cy, maxSize, 0);
        a.setDuration(500);
        return a;
    }

    /**
     * Mirror of createShrinkAnimator, with the same centre and radius but growing from 0 to
     * maxSize.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected static Animator createRevealAnimator(View view) {
        Context context = view.getContext();
        int maxSize = 2 * Math.max(view.getWidth(), view.getHeight());
        int cx = 0;
        int cy = 0;
        if (context.getResources().getBoolean(R.bool.isPortrait)) {
            cx = (view.getLeft() + view.getRight()) / 2;
            cy = view.getBottom();
        } else {
            cx = view.getLeft();
            cy = (view.getBottom() + view.getTop()) / 2;
        }

        Animator a = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, maxSize);
        a.setDuration(500);
        return a;
    }


    /**
     * Hides with a circular shrink on Lollipop and later, or a fade-out before that, then calls
     * onHidden with the same view.
     */
    @SuppressLint("NewApi")
    public static void hideWithAnimation(final HideEndListener listener, final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator animator = createShrinkAnimator(view);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onHidden(view);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            animator.start();
        } else {
            // The fade's end callback and the delayed fallback both check this flag, so together
            // they call onHidden at most once.
            final AtomicBoolean handled = new AtomicBoolean(false);
            final Animation animation = fadeOutAnimation();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.clearAnimation();
                    if (!handled.get()) {
                        handled.set(true);
                        listener.onHidden(view);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.clearAnimation();
            view.startAnimation(animation);

            //handle the case where animation listener isn't triggered
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!animation.hasEnded()) {
                        view.clearAnimation();
                        if (!handled.get()) {
                            handled.set(true);
                            listener.onHidden(view);
                        }
                    }
                }
            }, 320);
        }
    }

    /**
     * Same flow as hideWithAnimation, using a reveal or a fade-in and ending in onShown.
     */
    @SuppressLint("NewApi")
    public static void showWithAnimation(final ShowEndListener listener, final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator animator = createRevealAnimator(view);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onShown(view);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            animator.start();
        } else {
            final AtomicBoolean handled = new AtomicBoolean(false);
            final Animation animation = fadeInAnimation();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.clearAnimation();
                    if (!handled.get()) {
                        handled.set(true);
                        listener.onShown(view);

                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.clearAnimation();
            view.startAnimation(animation);

            //handle the case where animation listener isn't triggered
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!animation.hasEnded()) {
                        view.clearAnimation();
                        if (!handled.get()) {
                            handled.set(true);
                            listener.onShown(view);
                        }
                    }
                }
            }, 320);
        }
    }

    public interface HideEndListener {
        public void onHidden(View view);
    }

    public interface ShowEndListener {
        public void onShown(View view);
    }


}

/*
 * Shows three stacked, tilted cover images and lets the user drag the middle "fading" cover to the
 * left, turning that drag into a value from 0 to 1 that goes to a listener with a fromUser flag. A
 * touch down claims one pointer only if it lands inside the fading cover's on-screen bounds. Moves
 * then recompute value, rotation and translation, and up releases the pointer, while a short
 * animator enlarges the held cover. startFading pulses dimming back and forth between the fading
 * and current covers. startReset records the current geometry, slides the fading cover onto the
 * current one and the next cover into the fading slot, then rotates the three drawables. Each
 * ObjectAnimator drives a public setter through its property name, so renaming
 * setFadingOnProgress, setResetProgress or setSelectionProgress breaks that animation.
 */
package com.belberio.equalizerplus.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import com.belberio.equalizerplusforandroidpro.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class FadeCoverContainer extends FrameLayout {
    private RoundedImageView fadingCoverView;
    private ImageView currentCoverView;
    private RoundedImageView nextFadingCoverView;
    private OnFadeCoverContainerValueChangedListener valueListener;
    /**
     * Drag fraction from 0 (cover at rest) to 1 (cover shifted by the full drag limit); it also
     * fixes the cover's pose after a reset.
     */
    private float value;

    /**
     * Last URLs loaded into the current and fading covers, compared by loadCover so that an
     * unchanged URL is not reloaded.
     */
    private String fadingCoverUrl;
    private String currentCoverUrl;

    private ObjectAnimator fadingOnProgressAnimator;
    private ObjectAnimator resetAnimator;
    private ObjectAnimator selectionAnimator;
    /**
     * Filled in by startReset and read every frame by setResetProgress: fadingStartX and
     * currentTravelX hold rotation degrees, fadingBaseOffsetX and currentGapX hold horizontal
     * pixels, nextStartX is a rotation delta and nextGapX is a pixel delta.
     */
    private float fadingStartX;
    private float fadingBaseOffsetX;
    private float currentTravelX;
    private float currentGapX;
    private float nextStartX;
    private float nextGapX;
    /**
     * Grab scale factor from 0 to 1, kept so that a new selection animation starts from wherever
     * the last one stopped.
     */
    private float selectionProgress;

    /**
     * -1 means no pointer is dragging the cover.
     */
    private int activePointerId;
    private float touchStartX;
    private float touchOffsetX;
    private Rect touchBounds;

    public FadeCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * Cancelling the fading animator fires its cancel listener, which puts the resting color
     * filters back; selectionAnimator is left running.
     */
    private void cancelAnimations() {
        if (fadingOnProgressAnimator.isRunning()) {
            fadingOnProgressAnimator.cancel();
        }
        if (resetAnimator.isRunning()) {
            resetAnimator.cancel();
        }
    }

    private void handleTouchDown(MotionEvent event) {
        // Ignored while fadingOnProgressAnimator.isRunning() is true or another pointer is already claimed
        // (activePointerId != -1).
        if (fadingOnProgressAnimator.isRunning() || activePointerId != -1) {
            return;
        }
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId < event.getPointerCount()) {
            float pointerX = event.getX(pointerId);
            float pointerY = event.getY(pointerId);
            float fadingOffsetX = ViewHelper.getTranslationX(fadingCoverView);
            // Hit rect is the fading cover's layout bounds shifted by ViewHelper.getTranslationX(fadingCoverView).
            // touchOffsetX keeps that shift so a new drag resumes from where the last one left
            // off.
            touchBounds.set(
                    (int) (fadingCoverView.getLeft() + fadingOffsetX),
                    fadingCoverView.getTop(),
                    (int) (fadingCoverView.getRight() + fadingOffsetX),
                    fadingCoverView.getBottom()
            );
            // Only a press on the visible cover starts a drag; it grows the cover to 1.08 scale
            // over 100 ms, starting from the current selectionProgress.
            if (touchBounds.contains((int) pointerX, (int) pointerY)) {
                activePointerId = pointerId;
                touchStartX = pointerX;
                touchOffsetX = fadingOffsetX;
                if (selectionAnimator.isRunning()) {
                    selectionAnimator.cancel();
                }
                selectionAnimator.setFloatValues(selectionProgress, 1.0f);
                selectionAnimator.start();
            }
        }
    }

    private void handleTouchMove(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId != activePointerId) {
            return;
        }
        float pointerX = event.getX(pointerIndex);
        // deltaX is positive when the finger moves left. Adding -touchOffsetX resumes from the
        // earlier shift: with a prior translation of -100 and a 50 px leftward move, offsetX is
        // 150, which is then clamped to [0, limitX].
        float deltaX = touchStartX - pointerX;
        // Distance from the cover's horizontal center to the container's center. The int sum is
        // halved by integer division, e.g. (600 + 900 - 1000) / 2 = 250.
        float limitX = (fadingCoverView.getRight() + fadingCoverView.getLeft() - getMeasuredWidth()) / 2;
        float offsetX = Math.min(limitX, Math.max(0.0f, deltaX + -touchOffsetX));
        // With limitX 250 and offsetX 150, value is 0.6.
        this.value = offsetX / limitX;
        // Tilt runs from 11.25 degrees at value 0 down to 1.25 degrees at value 1; 0.6 gives 5.25.
        float angle = 11.25f + -10.0f * this.value;
        ViewHelper.setRotation(fadingCoverView, angle);
        ViewHelper.setTranslationX(fadingCoverView, -offsetX);
        if (valueListener != null) {
            valueListener.onFadeCoverValueChanged(this.value, true);
        }
    }

    private void handleTouchUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId != activePointerId) {
            return;
        }
        // Freeing the pointer lets the next touch down claim the cover; the cover then shrinks
        // back to scale 1.0.
        activePointerId = -1;
        if (selectionAnimator.isRunning()) {
            selectionAnimator.cancel();
        }
        selectionAnimator.setFloatValues(selectionProgress, 0.0f);
        selectionAnimator.start();
    }

    private void initViews(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.FadeCoverContainer,
                0,
                0
        );

        try {
            this.touchBounds = new Rect();
            this.activePointerId = -1;

            // attachToRoot is true, so the returned view is this container and the covers become
            // its children.
            View rootView = LayoutInflater.from(context).inflate(R.layout.view_fade_cover_container, this, true);
            currentCoverView = (RoundedImageView) rootView.findViewById(R.id.view_fade_cover_container_cover_current);
            fadingCoverView = rootView.findViewById(R.id.view_fade_cover_container_cover_fading);
            nextFadingCoverView = rootView.findViewById(R.id.view_fade_cover_container_cover_next_fading);

            // The current and next covers lean left and the fading cover leans right. The reset
            // animation turns the next cover toward the fading cover's angle so it can take that
            // slot.
            ViewHelper.setRotation(currentCoverView, -11.25F);
            ViewHelper.setRotation(fadingCoverView, 11.25F);
            ViewHelper.setRotation(nextFadingCoverView, -11.25F);

            // Alpha 153 of 255 lays 60% black over the fading and next covers; the current cover
            // stays undimmed.
            fadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
            nextFadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);

            // Calls setFadingOnProgress from 0 to 1 over 900 ms and then back, without end,
            // swapping which cover is dimmed.
            fadingOnProgressAnimator = ObjectAnimator.ofFloat(
                    this,
                    "fadingOnProgress",
                    0f, 1f
            );
            fadingOnProgressAnimator.setDuration(900);
            fadingOnProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // reverse mode, repeated forever
            fadingOnProgressAnimator.setRepeatMode(ValueAnimator.REVERSE);
            fadingOnProgressAnimator.setRepeatCount(ValueAnimator.INFINITE);
            fadingOnProgressAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // Without this the covers would keep whatever part-way dimming the pulse had
                    // reached when it was cancelled.
                    currentCoverView.setColorFilter(null);
                    fadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                }

                @Override
                public void onAnimationEnd(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}

                @Override
                public void onAnimationStart(Animator animation) {}
            });

            selectionAnimator = ObjectAnimator.ofFloat(
                    this,
                    "selectionProgress",
                    0f, 1f
            );
            selectionAnimator.setDuration(100);
            selectionAnimator.setInterpolator(new LinearInterpolator());

            // Runs 1200 ms, but setResetProgress finishes all motion by progress 0.8, so the last
            // 240 ms hold still.
            resetAnimator = ObjectAnimator.ofFloat(
                    this,
                    "resetProgress",
                    0f, 1f
            );
            resetAnimator.setDuration(1200);
            resetAnimator.setInterpolator(new LinearInterpolator());
            resetAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Same drag limit as handleTouchMove, so the new fading cover is placed
                    // exactly where a drag to the current value would put it.
                    float fadingCoverWidth = (fadingCoverView.getRight() + fadingCoverView.getLeft()
                            - getMeasuredWidth()) / 2;
                    // Rotates the drawables: fading becomes current, next becomes fading, and the
                    // old current image is parked in the next view.
                    Drawable current = currentCoverView.getDrawable();
                    currentCoverView.setImageDrawable(fadingCoverView.getDrawable());
                    fadingCoverView.setImageDrawable(nextFadingCoverView.getDrawable());
                    nextFadingCoverView.setImageDrawable(current);
                    // Brings the fading view back from the current cover's pose to the drag pose
                    // for the kept value and clears the vertical shift added during the reset.
                    ViewHelper.setRotation(fadingCoverView, 11.25f + -10f * value);
                    ViewHelper.setTranslationX(fadingCoverView, -fadingCoverWidth * value);
                    ViewHelper.setTranslationY(fadingCoverView, 0f);
                    fadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    // The next cover is visible only while the reset runs; the start listener
                    // shows it.
                    nextFadingCoverView.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}

                @Override
                public void onAnimationStart(Animator animation) {
                    nextFadingCoverView.setVisibility(VISIBLE);
                }
            });
        } finally {
            attributes.recycle();
        }
    }

    // load a cover from its url if the url differs from previously loaded cover
    // or if one of them is null. Return true if the cover has been loaded.
    private boolean loadCover(ImageView coverView, String oldUrl, String newUrl) {
        // Nothing loads when both URLs are null or when they are equal: old "a" with new "a"
        // returns false, while old "a" with new null loads the placeholder.
        if ((newUrl == null) && (oldUrl == null) || (newUrl != null) && newUrl.equals(oldUrl)) {
            return false;
        }

        // This check comes after the equality test, so a null view with an unchanged URL returns
        // false instead of throwing.
        if (coverView == null) {
            throw new IllegalArgumentException("ImageView can't be null.");
        }

        if (newUrl == null) {
            coverView.setImageResource(R.drawable.ic_cover_track_medium);
        } else {
            // Glide loads the image asynchronously and falls back to the same placeholder on
            // error; dontAnimate avoids a crossfade.
            Glide.with(coverView.getContext())
                    .load(newUrl)
                    .error(R.drawable.ic_cover_track_medium)
                    .dontAnimate()
                    .centerCrop()
                    .into(coverView);
        }
        return true;
    }

    public void setFadingOnProgress(float progress) {
        // The two covers trade dimming: at progress 0 the fading cover has alpha 153 and the
        // current cover 0, at 1 the reverse, and at 0.5 both get (int) 76.5 = 76.
        float fadeProgress = 1f - progress;
        fadingCoverView.setColorFilter(Color.argb((int) (153f * fadeProgress), 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        currentCoverView.setColorFilter(Color.argb((int) (153f * progress), 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }

    public void setResetProgress(float progress) {
        float elapsedTimeProgress;
        // Stretches the first 80% of the animation to the full motion, so progress 0.4 maps to 0.5
        // and anything from 0.8 on maps to 1.
        if (progress < 0.80f) {
            elapsedTimeProgress = progress / 0.80f;
        } else {
            elapsedTimeProgress = 1f;
        }
        // The fading cover turns to the current cover's angle, slides to its left edge and drops
        // to its top. The next cover turns from -11.25 to the fading cover's starting angle and
        // moves to that cover's on-screen left. The fading cover's dimming clears as it arrives.
        ViewHelper.setRotation(fadingCoverView, fadingStartX + currentTravelX * elapsedTimeProgress);
        ViewHelper.setTranslationX(fadingCoverView, fadingBaseOffsetX + currentGapX * elapsedTimeProgress);
        ViewHelper.setTranslationY(fadingCoverView, (currentCoverView.getTop() - fadingCoverView.getTop()) * elapsedTimeProgress);
        ViewHelper.setRotation(nextFadingCoverView, -11.25F + nextStartX * elapsedTimeProgress);
        ViewHelper.setTranslationX(nextFadingCoverView, nextGapX * elapsedTimeProgress);
        fadingCoverView.setColorFilter(Color.argb(
                        (int) (153f * (1f - elapsedTimeProgress)),
                        0, 0, 0
                ),
                PorterDuff.Mode.SRC_ATOP);
    }

    public void setSelectionProgress(float progress) {
        selectionProgress = progress;
        // Full selection enlarges the fading cover by 8% on both axes.
        ViewHelper.setScaleX(fadingCoverView, 1.0f + selectionProgress * 0.08f);
        ViewHelper.setScaleY(fadingCoverView, 1.0f + selectionProgress * 0.08f);
    }

    public void resetState() {
        // Stops the fade and reset animations but does not move any cover back.
        cancelAnimations();
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void startFading() {
        cancelAnimations();
        fadingOnProgressAnimator.start();
    }

    /**
     * These values must be taken before the animator starts, because setResetProgress reads them
     * on every frame.
     */
    public void startReset() {
        cancelAnimations();
        fadingStartX = ViewHelper.getRotation(fadingCoverView);
        // Example: a fading rotation of 6.25 and a current rotation of -11.25 give a travel of
        // -17.5 degrees, and nextStartX becomes 17.5, so the next cover turns from -11.25 to 6.25.
        currentTravelX = ViewHelper.getRotation(currentCoverView) - fadingStartX;
        fadingBaseOffsetX = ViewHelper.getTranslationX(fadingCoverView);
        // Gap from the fading cover's drawn left edge (layout left plus translation) to the
        // current cover's left edge.
        currentGapX = currentCoverView.getLeft() - (fadingCoverView.getLeft() + fadingBaseOffsetX);
        nextStartX = fadingStartX + 11.25f;
        nextGapX = fadingCoverView.getLeft() + fadingBaseOffsetX - nextFadingCoverView.getLeft();
        resetAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the container consumes every gesture, including those whose down
        // missed the cover.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            handleTouchDown(event);
            break;

        case MotionEvent.ACTION_UP:
        // Secondary pointers lifting also come here; handleTouchUp ignores any id other than the
        // claimed one.
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
            handleTouchUp(event);
            break;

        case MotionEvent.ACTION_MOVE:
            handleTouchMove(event);
            break;
        }

        return true;
    }

    public void setCurrentCover(String url) {
        // The URL is recorded only when a load actually happened, but the filter is cleared on
        // every call.
        if (loadCover(currentCoverView, currentCoverUrl, url)) {
            currentCoverUrl = url;
        }
        currentCoverView.setColorFilter(null);
    }

    public void setFadingCover(String url) {
        if (loadCover(fadingCoverView, fadingCoverUrl, url)) {
            fadingCoverUrl = url;
        }
        fadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }

    public void setNextFadingCover(String url) {
        // Passing null as the old URL means any non-null URL always reloads, while a null URL
        // returns false and keeps the previous image.
        loadCover(nextFadingCoverView, null, url);
        nextFadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }

    public void setOnFadeCoverContainerValueChangedListener(OnFadeCoverContainerValueChangedListener valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * Set the current value to [value]
     *
     * @param value the value in the range [0;1]
     */
    public void setValue(float value) {
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("Value should be in range [0;1]. Found: " + value);
        }
        this.value = value;
        // Same pose as a drag: value 0.5 with limitX 250 gives translation -125 and rotation 6.25.
        float limitX = (fadingCoverView.getRight() + fadingCoverView.getLeft() - getMeasuredWidth()) / 2;
        float angle = 11.25f + -10.0f * this.value;
        ViewHelper.setRotation(fadingCoverView, angle);
        ViewHelper.setTranslationX(fadingCoverView, -limitX * this.value);
        if (valueListener != null) {
            // Reports fromUser false, which separates programmatic changes from drags.
            valueListener.onFadeCoverValueChanged(this.value, false);
        }
    }

    public interface OnFadeCoverContainerValueChangedListener {
        void onFadeCoverValueChanged(float value, boolean fromUser);
    }
}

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

import b.a.a.g;
import b.f.a.j;
import b.f.c.a_2;

import com.belberio.equalizerplus.StyleableIds;
import com.belberio.equalizerplusforandroidpro.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Stacks three covers: current, fading (draggable, dimmed) and next fading. value, in [0,1], is
 * how far the fading cover has been dragged toward limitX.
 */
public class FadeCoverContainer extends FrameLayout {
    private RoundedImageView fadingCoverView;
    private ImageView currentCoverView;
    private RoundedImageView nextFadingCoverView;
    private OnFadeCoverContainerValueChangedListener valueListener;
    private float value;

    private String fadingCoverUrl;
    private String currentCoverUrl;

    private j fadingOnProgressAnimator;
    private j resetAnimator;
    private j selectionAnimator;
    private float fadingStartX;
    private float fadingBaseOffsetX;
    private float currentTravelX;
    private float currentGapX;
    private float nextStartX;
    private float nextGapX;
    private float selectionProgress;

    private int activePointerId;
    private float touchStartX;
    private float touchOffsetX;
    private Rect touchBounds;

    public FadeCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * Only the fade and reset animators are cancelled; selectionAnimator is left alone so a scale
     * change already under way finishes.
     */
    private void cancelAnimations() {
        if (fadingOnProgressAnimator.e()) {
            fadingOnProgressAnimator.cancel();
        }
        if (resetAnimator.e()) {
            resetAnimator.cancel();
        }
    }

    private void handleTouchDown(MotionEvent event) {
        // Ignored while fadingOnProgressAnimator.e() is true or another pointer is already claimed
        // (activePointerId != -1).
        if (fadingOnProgressAnimator.e() || activePointerId != -1) {
            return;
        }
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId < event.getPointerCount()) {
            float pointerX = event.getX(pointerId);
            float pointerY = event.getY(pointerId);
            float fadingOffsetX = a_2.b(fadingCoverView);
            // Hit rect is the fading cover's layout bounds shifted by a_2.b(fadingCoverView).
            // touchOffsetX keeps that shift so a new drag resumes from where the last one left
            // off.
            touchBounds.set(
                    (int) (fadingCoverView.getLeft() + fadingOffsetX),
                    fadingCoverView.getTop(),
                    (int) (fadingCoverView.getRight() + fadingOffsetX),
                    fadingCoverView.getBottom()
            );
            if (touchBounds.contains((int) pointerX, (int) pointerY)) {
                activePointerId = pointerId;
                touchStartX = pointerX;
                touchOffsetX = fadingOffsetX;
                if (selectionAnimator.e()) {
                    selectionAnimator.cancel();
                }
                // Starts from the current selectionProgress, not 0, so a shrink that is cut short
                // reverses without a jump.
                selectionAnimator.S(selectionProgress, 1.0f);
                selectionAnimator.m();
            }
        }
    }

    private void handleTouchMove(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId != activePointerId) {
            return;
        }
        float pointerX = event.getX(pointerId);
        float deltaX = touchStartX - pointerX;
        // This is the cover's centre minus the container's centre. The int sum is halved before
        // the float conversion, e.g. left 100, right 400, width 300 gives 100.
        float limitX = (fadingCoverView.getRight() + fadingCoverView.getLeft() - getMeasuredWidth()) / 2;
        // Moving the pointer left raises the offset. It is clamped to [0, limitX], so value stays
        // in [0, 1].
        float offsetX = Math.min(limitX, Math.max(0.0f, deltaX + -touchOffsetX));
        this.value = offsetX / limitX;
        // The angle runs from 11.25 at value 0 to 1.25 at value 1. setValue and the reset end
        // listener use the same formula and must stay in step with it.
        float angle = 11.25f + -10.0f * this.value;
        a_2.d(fadingCoverView, angle);
        a_2.g(fadingCoverView, -offsetX);
        if (valueListener != null) {
            valueListener.onValueChanged2(this.value, true);
        }
    }

    /**
     * Only the claimed pointer releases the drag. ACTION_CANCEL also lands here.
     */
    private void handleTouchUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId != activePointerId) {
            return;
        }
        activePointerId = -1;
        if (selectionAnimator.e()) {
            selectionAnimator.cancel();
        }
        selectionAnimator.S(selectionProgress, 0.0f);
        selectionAnimator.m();
    }

    private void initViews(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleableIds.FadeCoverContainer,
                0,
                0
        );

        try {
            this.touchBounds = new Rect();
            this.activePointerId = -1;

            View rootView = LayoutInflater.from(context).inflate(R.layout.view_fade_cover_container, this, true);
            currentCoverView = (RoundedImageView) rootView.findViewById(R.id.view_fade_cover_container_cover_current);
            fadingCoverView = (RoundedImageView) rootView.findViewById(R.id.view_fade_cover_container_cover_fading);
            nextFadingCoverView = (RoundedImageView) rootView.findViewById(R.id.view_fade_cover_container_cover_next_fading);

            // Resting angles are -11.25 for the current and next covers and +11.25 for the fading
            // one, matching the 11.25 base used when dragging.
            a_2.d(currentCoverView, -11.25F);
            a_2.d(fadingCoverView, 11.25F);
            a_2.d(nextFadingCoverView, -11.25F);

            // Alpha 153 out of 255 dims the cover. SRC_ATOP tints only where the image itself is
            // drawn.
            fadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
            nextFadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);

            fadingOnProgressAnimator = j.c0(
                    this,
                    "fadingOnProgress",
                    0f, 1f
            );
            fadingOnProgressAnimator.j(900);
            fadingOnProgressAnimator.U(new AccelerateDecelerateInterpolator());
            // reverse mode, repeated forever
            fadingOnProgressAnimator.X(2);
            fadingOnProgressAnimator.W(-1);
            fadingOnProgressAnimator.b(new b.f.a.a_2.a_3() {
                @Override
                public void b(b.f.a.a_2 animation) {
                    // Restores the resting tint: current undimmed, fading dimmed.
                    currentCoverView.setColorFilter(null);
                    fadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                }

                @Override
                public void f(b.f.a.a_2 animation) {}

                @Override
                public void c(b.f.a.a_2 animation) {}

                @Override
                public void d(b.f.a.a_2 animation) {}
            });

            selectionAnimator = j.c0(
                    this,
                    "selectionProgress",
                    0f, 1f
            );
            selectionAnimator.j(100);
            selectionAnimator.U(new LinearInterpolator());

            resetAnimator = j.c0(
                    this,
                    "resetProgress",
                    0f, 1f
            );
            resetAnimator.j(1200);
            resetAnimator.U(new LinearInterpolator());
            resetAnimator.b(new b.f.a.a_2.a_3() {
                @Override
                public void f(b.f.a.a_2 animation) {
                    // Same centre-to-centre distance as limitX in handleTouchMove.
                    float fadingCoverWidth = (fadingCoverView.getRight() + fadingCoverView.getLeft()
                            - getMeasuredWidth()) / 2;
                    // Rotates drawables instead of reloading: fading goes to current, next goes to
                    // fading, and the old current goes to next. The fading view is then placed
                    // back at the position for the current value.
                    Drawable current = currentCoverView.getDrawable();
                    currentCoverView.setImageDrawable(fadingCoverView.getDrawable());
                    fadingCoverView.setImageDrawable(nextFadingCoverView.getDrawable());
                    nextFadingCoverView.setImageDrawable(current);
                    a_2.d(fadingCoverView, 11.25f + -10f * value);
                    a_2.g(fadingCoverView, -fadingCoverWidth * value);
                    a_2.h(fadingCoverView, 0f);
                    fadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    nextFadingCoverView.setVisibility(INVISIBLE);
                }

                @Override
                public void b(b.f.a.a_2 animation) {}

                @Override
                public void c(b.f.a.a_2 animation) {}

                @Override
                public void d(b.f.a.a_2 animation) {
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
        // Returns false when both URLs are null or equal. The stored URL is then left unchanged,
        // and a null view does not throw.
        if ((newUrl == null) && (oldUrl == null) || (newUrl != null) && newUrl.equals(oldUrl)) {
            return false;
        }

        if (coverView == null) {
            throw new IllegalArgumentException("ImageView can't be null.");
        }

        if (newUrl == null) {
            coverView.setImageResource(R.drawable.ic_cover_track_medium);
        } else {
            g.v(coverView.getContext())
                    .r(newUrl)
                    .O(R.drawable.ic_cover_track_medium)
                    .N()
                    .I()
                    .w(coverView);
        }
        return true;
    }

    private void setFadingOnProgress(float progress) {
        // Cross-fade: the fading tint drops as the current tint rises. For example, progress 0.25
        // gives fading alpha 114 and current alpha 38.
        float fadeProgress = 1f - progress;
        fadingCoverView.setColorFilter(Color.argb((int) (153f * fadeProgress), 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        currentCoverView.setColorFilter(Color.argb((int) (153f * progress), 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }

    private void setResetProgress(float progress) {
        float elapsedTimeProgress;
        // Movement completes in the first 80% of the progress and holds for the rest. For example,
        // 0.4 maps to 0.5; with 1200 ms that is 960 ms of motion.
        if (progress < 0.80f) {
            elapsedTimeProgress = progress / 0.80f;
        } else {
            elapsedTimeProgress = 1f;
        }
        a_2.d(fadingCoverView, fadingStartX + currentTravelX * elapsedTimeProgress);
        a_2.g(fadingCoverView, fadingBaseOffsetX + currentGapX * elapsedTimeProgress);
        // The vertical shift grows from 0 to the difference in tops, so the fading cover ends
        // level with the current one.
        a_2.h(fadingCoverView, (currentCoverView.getTop() - fadingCoverView.getTop()) * elapsedTimeProgress);
        a_2.d(nextFadingCoverView, -11.25F + nextStartX * elapsedTimeProgress);
        a_2.g(nextFadingCoverView, nextGapX * elapsedTimeProgress);
        fadingCoverView.setColorFilter(Color.argb(
                        (int) (153f * (1f - elapsedTimeProgress)),
                        0, 0, 0
                ),
                PorterDuff.Mode.SRC_ATOP);
    }

    private void setSelectionProgress(float progress) {
        selectionProgress = progress;
        // Scale grows to 1.08 at full selection.
        a_2.e(fadingCoverView, 1.0f + selectionProgress * 0.08f);
        a_2.f(fadingCoverView, 1.0f + selectionProgress * 0.08f);
    }

    public void resetState() {
        cancelAnimations();
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void startFading() {
        cancelAnimations();
        fadingOnProgressAnimator.m();
    }

    public void startReset() {
        cancelAnimations();
        // The snapshot is taken after cancelling, so setResetProgress interpolates between fixed
        // endpoints.
        fadingStartX = a_2.a(fadingCoverView);
        currentTravelX = a_2.a(currentCoverView) - fadingStartX;
        fadingBaseOffsetX = a_2.b(fadingCoverView);
        currentGapX = currentCoverView.getLeft() - (fadingCoverView.getLeft() + fadingBaseOffsetX);
        // With -11.25 added back in setResetProgress, the next cover travels from -11.25 to
        // fadingStartX.
        nextStartX = fadingStartX + 11.25f;
        // Brings the next cover's left edge to where the shifted fading cover's left edge was.
        nextGapX = fadingCoverView.getLeft() + fadingBaseOffsetX - nextFadingCoverView.getLeft();
        resetAnimator.m();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            handleTouchDown(event);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            handleTouchUp(event);
            break;

        case MotionEvent.ACTION_MOVE:
            handleTouchMove(event);
            break;
        }

        // Always true, so the view keeps receiving the gesture even when the down event missed the
        // cover.
        return true;
    }

    public void setCurrentCover(String url) {
        if (loadCover(currentCoverView, currentCoverUrl, url)) {
            currentCoverUrl = url;
        }
        // The tint is cleared even when the URL is unchanged and nothing is loaded.
        currentCoverView.setColorFilter(null);
    }

    public void setFadingCover(String url) {
        if (loadCover(fadingCoverView, fadingCoverUrl, url)) {
            fadingCoverUrl = url;
        }
        fadingCoverView.setColorFilter(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }

    public void setNextFadingCover(String url) {
        // oldUrl is passed as null, so any non-null URL always reloads. A null URL returns false
        // and keeps the previous image.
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
        // Rejects the value before anything changes. The listener is told fromUser false.
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("Value should be in range [0;1]. Found: " + value);
        }
        this.value = value;
        float limitX = (fadingCoverView.getRight() + fadingCoverView.getLeft() - getMeasuredWidth()) / 2;
        float angle = 11.25f + -10.0f * this.value;
        a_2.d(fadingCoverView, angle);
        a_2.g(fadingCoverView, -limitX * this.value);
        if (valueListener != null) {
            valueListener.onValueChanged2(this.value, false);
        }
    }

    public interface OnFadeCoverContainerValueChangedListener {
        void onValueChanged2(float value, boolean fromUser);
    }
}

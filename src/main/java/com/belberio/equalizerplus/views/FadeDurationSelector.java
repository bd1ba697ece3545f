/*
 * A circular dial that picks a fade duration from 0 to 1, shown as one of 21 second labels, with
 * an arc and a knob tracing the value clockwise from the top. The user drags the knob around the
 * ring, each move updates value and sweepAngle, and the listener hears fromUser true, while
 * setValue reports false. onMeasure lays out the dial, updateThumbPosition places the knob from
 * sweepAngle and onDraw paints both, so knob placement depends on a measure pass having run.
 * startFade pulses the arc length without end, startReset spins a short arc once around and grows
 * it back, and touches are ignored while either one runs. Each ObjectAnimator calls a public
 * setter through its property name, so those setter names must stay unchanged.
 */
package com.belberio.equalizerplus.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import com.belberio.equalizerplusforandroidpro.R;

public class FadeDurationSelector extends View {
    /**
     * Indexed by (int) (value * 20) in onDraw: value 0.5 shows "10 sec", and only value 1.0
     * reaches "20 sec".
     */
    private static final String[] DURATION_LABELS = {
            "0 sec", "1 sec", "2 sec", "3 sec", "4 sec", "5 sec", "6 sec", "7 sec", "8 sec", "9 sec",
            "10 sec", "11 sec", "12 sec", "13 sec", "14 sec", "15 sec", "16 sec", "17 sec", "18 sec",
            "19 sec", "20 sec",
    };
    private static final int SHADOW_COLOR = Color.parseColor("#FF000000");
    private static final int TRACK_INACTIVE_COLOR = Color.parseColor("#FF3D3D3D");
    private static final int TRACK_ACTIVE_COLOR = Color.parseColor("#FF6B5F4A");
    /**
     * The faded colors replace the active ones when setFadeActivated(false) is called.
     */
    private static final int TRACK_FADED_COLOR = Color.parseColor("#FF6F6F6F");
    private static final int KNOB_ACTIVE_COLOR = Color.parseColor("#FFFDD286");
    private static final int KNOB_FADED_COLOR = Color.parseColor("#FFB8B8B8");
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint labelPaint;
    private Rect labelBounds;

    private float value;
    /**
     * Degrees in canvas terms, where -90 is twelve o'clock; the arc is drawn clockwise from there
     * for sweepAngle degrees.
     */
    private float startAngle;
    private float sweepAngle;
    private OnFadeDurationSelectorValueChangedListener valueListener;
    /**
     * Placed by updateThumbPosition; it is both where the knob is drawn and the center of its
     * touch target.
     */
    private PointF thumbCenter;
    private Paint thumbPaint;
    private float selectionProgress;

    private Point center;
    private Rect dialBounds;
    private RectF arcBounds;
    private Rect contentBounds;

    private ObjectAnimator selectionAnimator;
    private float thumbRadius;
    private float thumbHaloRadius;
    /**
     * The ring strokes grow from 10 dp up to 15 dp as selectionProgress goes from 0 to 1.
     */
    private float strokeBaseWidth;
    private float strokeWidthDelta;

    private int activePointerId;
    /**
     * resetting and fadeActive block touches while a reset or a fade is in progress.
     */
    private boolean resetting;
    /**
     * Arc length at the moment startReset is called, where the first reset phase starts shrinking.
     */
    private float savedSweepAngle;
    private float fadingProgress;
    private ObjectAnimator fadingAnimator;
    private ObjectAnimator resetAnimator;
    private boolean fadeActive;

    public FadeDurationSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    /**
     * atan2 returns (-pi, pi]; adding 2pi to non-positive results gives (0, 2pi], so 0 maps to 2pi
     * and (0, -1) maps to 3pi/2.
     */
    private static float angleOf(float x, float y) {
        float angle = (float) Math.atan2(y, x);
        if (angle > 0.0f) {
            return angle;
        }
        return angle + 6.2831855f;
    }

    private void animateSelection(boolean selected) {
        if (selectionAnimator.isRunning()) {
            selectionAnimator.cancel();
        }
        float finalValue = 0.0f;
        if (selected) {
            finalValue = 1.0f;
        }
        selectionAnimator.setFloatValues(selectionProgress, finalValue);
        selectionAnimator.start();
    }

    private void cancelAnimations() {
        if (fadingAnimator.isRunning()) {
            fadingAnimator.cancel();
        }
        if (resetAnimator.isRunning()) {
            resetAnimator.cancel();
        }
    }

    /**
     * Adds pi/2 so that angles are measured clockwise from twelve o'clock, because screen y points
     * down. Straight up gives 2pi (value 1.0), the right side gives pi/2 (value 0.25), and the
     * bottom gives pi (value 0.5).
     */
    private float rotatedAngle(float x, float y) {
        float angle = angleOf(x, y) + 1.5707964f;
        if (angle > 6.2831855f) {
            angle -= 6.2831855f;
        } else if (angle < 0.0f) {
            angle += 6.2831855f;
        }
        return angle;
    }

    /**
     * Truncates to whole pixels.
     */
    private static int dpToPx(DisplayMetrics displayMetrics, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
    }

    private void handleTouchDown(MotionEvent event) {
        if (fadeActive || resetting || activePointerId != -1) {
            return;
        }
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId < event.getPointerCount()) {
            float pointerX = event.getX(pointerId);
            float pointerY = event.getY(pointerId);
            // The hit area is a square reaching thumbRadius + thumbHaloRadius (15 dp) on each side
            // of the knob center, not a circle.
            if (pointerX >= thumbCenter.x - thumbRadius - thumbHaloRadius && pointerX <= thumbCenter.x + thumbRadius + thumbHaloRadius
                    && pointerY >= thumbCenter.y - thumbRadius - thumbHaloRadius && pointerY <= thumbCenter.y + thumbRadius + thumbHaloRadius) {
                activePointerId = pointerId;
                animateSelection(true);
            }
        }
    }

    private void handleTouchMove(MotionEvent event) {
        int pointerId = event.getPointerId(event.getActionIndex());
        if (pointerId != activePointerId) {
            return;
        }
        // Angle of the finger around the dial center, turned into a fraction of a full turn below.
        float angle = rotatedAngle(event.getX(activePointerId) - dialBounds.centerX(), event.getY(activePointerId) - dialBounds.centerY());
        float value = angle / 6.283185307179586f;
        // Stops the value wrapping across twelve o'clock. From 0.95, a move to 0.02 pins it at
        // 1.0, and it stays pinned until the finger passes the bottom half again (reading 0.49 or
        // more); the same holds in mirror form near 0.
        if (this.value > 0.92f && value < 0.49f) {
            this.value = 1.0f;
        } else if (this.value < 0.08f && value > 0.51f) {
            this.value = 0.0f;
        } else {
            this.value = value;
        }
        this.value = Math.max(0.0f, Math.min(1.0f, this.value));
        // The knob follows sweepAngle, so it has to be repositioned before the redraw.
        this.sweepAngle = 360.0f * this.value;
        updateThumbPosition();
        invalidate();
        if (valueListener != null) {
            valueListener.onValueChanged(this.value, true);
        }
    }

    private void handleTouchUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId != activePointerId) {
            return;
        }
        activePointerId = -1;
        // Shrinks the strokes and the knob halo back.
        animateSelection(false);
    }

    private void initView(Context context, AttributeSet attrs) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.FadeDurationSelector,
                0,
                0
        );

        try {
            value = 0.5f;
            sweepAngle = 180f;
            startAngle = -90f;
            selectionProgress = 0f;
            fadingProgress = 0f;
            activePointerId = -1;
            resetting = false;
            fadeActive = false;

            trackPaint = new Paint();
            trackPaint.setColor(TRACK_INACTIVE_COLOR);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setStrokeWidth(dpToPx(metrics, 10F));
            trackPaint.setAntiAlias(true);

            progressPaint = new Paint();
            progressPaint.setColor(TRACK_ACTIVE_COLOR);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(dpToPx(metrics, 10F));
            progressPaint.setAntiAlias(true);

            thumbPaint = new Paint();
            thumbPaint.setColor(KNOB_ACTIVE_COLOR);
            thumbPaint.setStyle(Paint.Style.FILL);
            thumbPaint.setAntiAlias(true);

            // Index 0 of the FadeDurationSelector styleable sets the label size, defaulting to 20
            // sp.
            int textSize = attributes.getDimensionPixelSize(
                    0,
                    (int) spToPx(metrics, 20F)
            );
            labelPaint = new Paint();
            labelPaint.setTextSize(textSize);
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setAntiAlias(true);
            // Shadow blur is 8 dp but no more than 24 px.
            labelPaint.setShadowLayer(Math.min(24, dpToPx(metrics, 8F)), 0, 0, SHADOW_COLOR);
            labelBounds = new Rect();
            // Measures the first character of the last label; its top and height are later used to
            // center the text vertically on the dial.
            labelPaint.getTextBounds(
                    DURATION_LABELS[DURATION_LABELS.length - 1],
                    0,
                    1,
                    labelBounds
            );

            center = new Point();
            dialBounds = new Rect();
            arcBounds = new RectF();
            contentBounds = new Rect();
            thumbCenter = new PointF();
            strokeBaseWidth = dpToPx(metrics, 10);
            strokeWidthDelta = dpToPx(metrics, 5);
            thumbRadius = dpToPx(metrics, 5);
            thumbHaloRadius = dpToPx(metrics, 10);

            // The overshoot interpolator carries selectionProgress past its target before
            // settling, so strokes and halo briefly grow beyond, or shrink below, their end sizes.
            selectionAnimator = ObjectAnimator.ofFloat(
                    this,
                    "selectionProgress",
                    0f, 1f
            );
            selectionAnimator.setDuration(300);
            selectionAnimator.setInterpolator(new OvershootInterpolator());

            // Goes from 1 to 0 over 900 ms and back, without end, shrinking the arc to nothing and
            // growing it back through setFadingOnProgress.
            fadingAnimator = ObjectAnimator.ofFloat(
                    this,
                    "fadingOnProgress",
                    1f, 0f
            );
            fadingAnimator.setDuration(900);
            fadingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // repeated forever, in reverse mode
            fadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            fadingAnimator.setRepeatMode(ValueAnimator.REVERSE);

            resetAnimator = ObjectAnimator.ofFloat(
                    this,
                    "resetProgress",
                    0f, 1f
            );
            resetAnimator.setDuration(1200);
            resetAnimator.setInterpolator(new LinearInterpolator());
            resetAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    resetting = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restores the resting arc for the current value, which may have changed since
                    // the reset began.
                    resetting = false;
                    sweepAngle = 360f * value;
                    startAngle = -90f;
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        } finally {
            attributes.recycle();
        }
    }

    private static float spToPx(DisplayMetrics metrics, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics);
    }

    public void setFadingOnProgress(float progress) {
        this.fadingProgress = progress;
        // Only the arc length changes, not the knob: value 0.5 at progress 0.5 gives a 90-degree
        // arc.
        this.sweepAngle = 360.0f * value * progress;
        invalidate();
    }

    public void setResetProgress(float progress) {
        // Three phases over 1200 ms. For the first 120 ms the arc shrinks from its saved length to
        // 27.5 degrees. For the next 840 ms that short arc's start turns once around, e.g.
        // progress 0.45 puts it at 90 degrees, the bottom. In the last 240 ms it grows back to 360
        // * value.
        if (progress < 0.1f) {
            sweepAngle = savedSweepAngle + (27.5f - savedSweepAngle) * (progress * 10f);
            startAngle = -90f;
        } else if (progress < 0.8f) {
            startAngle = (progress - 0.1f) * 1f / 0.7f * 360f + -90f;
            sweepAngle = 27.5f;
        } else {
            sweepAngle = (360f * value - 27.5f) * ((progress - 0.8f) * 1f / 0.2f) + 27.5f;
            startAngle = -90f;
        }
        invalidate();
    }

    public void setSelectionProgress(float progress) {
        selectionProgress = progress;
        trackPaint.setStrokeWidth(strokeBaseWidth + strokeWidthDelta * selectionProgress);
        progressPaint.setStrokeWidth(strokeBaseWidth + strokeWidthDelta * selectionProgress);
        invalidate();
    }

    public void resetToValue() {
        // Clears the fade flag first so touches work again. The knob needs no update because fades
        // and resets never move it.
        fadeActive = false;
        cancelAnimations();
        sweepAngle = 360f * value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void updateThumbPosition() {
        // Integer division halves the dial width. It relies on dialBounds from onMeasure; before
        // that, the knob lands at the origin.
        final float radius = dialBounds.width() / 2;
        // Converts to radians and uses sin for x and -cos for y, so 0 degrees is the top and 90
        // degrees the right: a 90-degree sweep puts the knob at (centerX + radius, centerY).
        float thumbAngle = sweepAngle * ((float) Math.PI) / 180.0f;
        thumbCenter.x = dialBounds.centerX() + radius * ((float) Math.sin(thumbAngle));
        thumbCenter.y = dialBounds.centerY() + -(radius * ((float) Math.cos(thumbAngle)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the border of the radial gauge
        canvas.drawCircle(
                (float) dialBounds.centerX(),
                (float) dialBounds.centerY(),
                dialBounds.width() / 2,
                trackPaint
        );

        // draw the current value of the radial gauge
        canvas.drawArc(
                arcBounds,
                startAngle,
                sweepAngle,
                false,
                progressPaint
        );

        // draw the knob
        canvas.drawCircle(
                thumbCenter.x,
                thumbCenter.y,
                thumbRadius + thumbHaloRadius * selectionProgress,
                thumbPaint
        );

        // draw the text of the radial gauge
        String text = DURATION_LABELS[(int) (value * (DURATION_LABELS.length - 1))];
        // labelBounds.top is negative above the baseline, so subtracting it and half the height
        // centers the glyphs: with top -30 and height 30, the baseline sits 15 px below the dial
        // center.
        canvas.drawText(
                text,
                contentBounds.centerX(),
                dialBounds.centerY() - labelBounds.top - labelBounds.height() / 2,
                labelPaint
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        // width and height here hold the right and bottom content edges, not sizes.
        int width = getMeasuredWidth() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingBottom();

        contentBounds.set(left, top, width, height);
        center.set((left + width) / 2, (top + height) / 2);

        // The dial diameter is the content height, centered horizontally: a 400x300 view with no
        // padding gives center (200, 150), radius 150 and bounds (50, 0, 350, 300).
        int radius = (height - top) / 2;
        dialBounds.set(
                center.x - radius,
                top,
                center.x + radius,
                height
        );
        // Uses the same rectangle as the ring so the progress arc lies exactly on the track.
        arcBounds.set(
                center.x - radius,
                top,
                center.x + radius,
                height
        );
        // The knob depends on the new dial geometry, so it is placed again after each measure.
        updateThumbPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            handleTouchDown(event);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
            handleTouchUp(event);
            break;

        case MotionEvent.ACTION_MOVE:
            handleTouchMove(event);
            break;
        }
        // Always consumes the event, so moves and ups keep arriving after a down.
        return true;
    }

    public void startFade() {
        // Set before the animation starts so touches are blocked at once.
        fadeActive = true;
        cancelAnimations();
        fadingAnimator.start();
    }

    public void startReset() {
        fadeActive = false;
        cancelAnimations();
        // Captures the arc as drawn, which may be part of the way through a fade, so the reset
        // shrinks smoothly from there.
        savedSweepAngle = sweepAngle;
        resetAnimator.start();
    }

    public void setFadeActivated(boolean activated) {
        // Only the progress arc and the knob change color; the background track keeps its color.
        if (activated) {
            progressPaint.setColor(TRACK_ACTIVE_COLOR);
            thumbPaint.setColor(KNOB_ACTIVE_COLOR);
        } else {
            progressPaint.setColor(TRACK_FADED_COLOR);
            thumbPaint.setColor(KNOB_FADED_COLOR);
        }
        invalidate();
    }

    public void setOnFadeDurationSelectorValueChangedListener(OnFadeDurationSelectorValueChangedListener valueListener) {
        this.valueListener = valueListener;
    }

    public void setValue(float value) {
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("Value should be in range [0;1]. Found: " + value);
        }
        this.value = value;
        // Unlike the fade setters, this also moves the knob and notifies the listener with
        // fromUser false.
        sweepAngle = 360f * this.value;
        updateThumbPosition();
        invalidate();
        if (valueListener != null) {
            valueListener.onValueChanged(this.value, false);
        }
    }

    public interface OnFadeDurationSelectorValueChangedListener {
        void onValueChanged(float value, boolean fromUser);
    }
}

/*
 * Draws a circular seek bar made of three parts: a full-circle track, a progress arc that starts
 * at the top and runs clockwise, and a round handle at the arc's end. All three follow a value in
 * [0,1], which maps to value × 360 degrees of sweep. Dragging the handle turns the pointer's
 * offset from the circle centre into that value, snapping at both ends, and reports each change to
 * one OnValueChangedListener; setValue sets the value from code. Until onMeasure runs,
 * circleBounds is empty, so the handle sits at the origin. Three animators call setters by
 * property name: one thickens the track and handle while the handle is held, and the other two
 * rewrite the arc's sweep and start angles.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer;

import android.content.Context;
import android.content.res.Resources;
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

public class SleepTimerSeekBar extends View
{
    // Start and sweep angles.
    private float startAngle;
    private float sweepAngle;
    // Return the normalized (between ]0.0 - 2PI]) angle between
    // x axis and the point (x; y).
    private static float normalizedAngle(float x, float y)
    {
        // atan2 returns (-PI, PI]; non-positive results get 2PI added, so a point straight to the
        // right (y = 0, x > 0) yields 2PI rather than 0.
        final float rad = (float) Math.atan2(y, x);
        return (rad > 0.0f) ? rad : rad + PI2;
    }
    private PointF handlePosition;
    private float handleRadius;
    /**
     * handleRadiusStep both enlarges the drawn handle while it is held and widens the touch-down
     * hit box; with 7dp plus 5dp, a touch is accepted up to 12dp from the handle centre on each
     * axis.
     */
    private float handleRadiusStep;
    // Simple utility method to convert a value in scale independent pixel into a value in pixel.
    private static float spToPixels(DisplayMetrics displayMetrics, float sp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
    }
    // Simple utility method to convert a value in density independent pixel into a value in pixel.
    private static int dipToPixels(DisplayMetrics displayMetrics, float dips)
    {
        // Truncates to int, unlike spToPixels; for example, 5dp at density 1.5 is 7.5 and becomes
        // 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, displayMetrics);
    }
    // We need to know how to init this seek bar.
    public SleepTimerSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Layout inflation passes the XML attributes here; initialize reads the label text size
        // from them.
        initialize(context, attrs);
    }
    // Current value of the seek bar: [0.0;1.0]
    private float value;
    /**
     * Goes from 0 at rest to 1 while the handle is held; the overshoot interpolator can push it
     * briefly above 1, so the stroke and handle swell slightly past their step.
     */
    private float selectionProgress;
    private static final int BLACK_SHADOW_COLOR = Color.parseColor("#FF000000");
    // Convert a touch offset from the center into an angle in radians, starting at the top.
    private float touchAngle(float x, float y)
    {
        // Adding HALF_PI makes the top of the circle the start, with values growing clockwise in
        // screen coordinates (y down). A touch right of centre gives 2.5PI, which wraps to PI/2
        // (value 0.25); directly below gives PI (0.5); directly above gives 2PI (1.0).
        float radians = normalizedAngle(x, y) + HALF_PI;
        if (radians > PI2)
        {
            radians -= PI2;
        }
        else if (radians < 0f)
        {
            radians += PI2;
        }
        return radians;
    }
    /**
     * Colours for the inactive track, the active and disabled arc, and the enabled and disabled
     * handle; setIsActivated switches between the arc and handle pairs.
     */
    private static final int INACTIVE_TRACK_COLOR = Color.parseColor("#FF3D3D3D");
    private static final int ACTIVE_TRACK_COLOR = Color.parseColor("#FF6B5F4A");
    private static final int DISABLED_TRACK_COLOR = Color.parseColor("#FF6F6F6F");
    private static final int HANDLE_COLOR = Color.parseColor("#FFFDD286");
    private static final int DISABLED_HANDLE_COLOR = Color.parseColor("#FFB8B8B8");
    // On start down, if a pointer cross the handle position, capture it.
    private void onTouchDown(MotionEvent event)
    {
        // A new grab is ignored while locked, during the reset animation, or while another pointer
        // already holds the handle, so only one pointer drives the value at a time.
        if (locked || resetting || activePointerId != POINTER_ID_NONE)
        {
            return;
        }
        final int actionIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(actionIndex);
        // The id is then used as the index for getX and getY, so ids at or beyond the event's
        // pointer count are dropped.
        if (pointerId >= event.getPointerCount())
        {
            return;
        }
        final float touchX = event.getX(pointerId);
        final float touchY = event.getY(pointerId);
        // The hit test is a square, not a circle: the touch must lie within handleRadius +
        // handleRadiusStep of the handle centre on both axes.
        final boolean touchHandle = (touchX >= handlePosition.x - handleRadius - handleRadiusStep
                && touchX <= handlePosition.x + handleRadius + handleRadiusStep
                && touchY >= handlePosition.y - handleRadius - handleRadiusStep
                && touchY <= handlePosition.y + handleRadius + handleRadiusStep);
        if (touchHandle)
        {
            activePointerId = pointerId;
            // Only a hit captures the pointer; a touch elsewhere on the ring leaves the value
            // unchanged, and the moves that follow are ignored.
            animateSelection(true);
        }
    }
    // Touch move action: when a pointer is associated with the current seek bar, updates its property
    // regarding this pointer.
    private void onTouchMove(MotionEvent event)
    {
        final int actionIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(actionIndex);
        // Moves are ignored when they come from any pointer other than the captured one, or when
        // nothing is captured (POINTER_ID_NONE).
        if (pointerId != activePointerId)
        {
            return;
        }
        final float x = event.getX(activePointerId);
        final float y = event.getY(activePointerId);
        // Offsets are taken from the circle centre, and the angle is divided by 2PI to give a
        // value in (0, 1].
        float touchValue = touchAngle(x - circleBounds.centerX(), y - circleBounds.centerY()) / PI2;
        // Snap behavior when the user touch to max or min.
        final float MAX_SAFE_BEHAVIOR = 0.92f;
        final float MIN_SAFE_BEHAVIOR = 0.08f;
        // Stops the value from wrapping across the top. If it was near the maximum (above 0.92)
        // and the finger crosses into the first half, it sticks at 1; near the minimum (below
        // 0.08) with the finger in the second half, it sticks at 0. For example, value 0.95 with
        // the finger moving past the top to 0.03 gives 1, not 0.03.
        if (value > MAX_SAFE_BEHAVIOR && touchValue < 0.49f)
        {
            value = 1f;
        }
        else if (value < MIN_SAFE_BEHAVIOR && touchValue > 0.51f)
        {
            value = 0f;
        }
        else
        {
            value = touchValue;
        }
        value = Math.max(0f, Math.min(1f, value));
        // sweepAngle must be set before updateHandlePosition, which places the handle from it.
        sweepAngle = value * 360f;
        updateHandlePosition();
        if (valueListener != null)
        {
            // fromUser and pressed are both true during a drag; onTouchUp sends a final call with
            // pressed false, and setValue sends both as false.
            valueListener.onValueChanged(value, true, true);
        }
        invalidate();
    }
    private static final float PI2 = (float) (Math.PI * 2);
    private static final float HALF_PI = (float) (Math.PI / 2);
    private static final int POINTER_ID_NONE = -1;
    // The current pointer that modifies this seek bar. If equals to POINTER_ID_NONE, no current pointer.
    private int activePointerId;
    // On touch up action.
    private void onTouchUp(MotionEvent event)
    {
        final int actionIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(actionIndex);
        // Cancel, pointer-up and up all end a drag, but only for the captured pointer; the final
        // value is reported again with pressed false before the thickening animation reverses.
        if (pointerId != activePointerId)
        {
            return;
        }
        activePointerId = POINTER_ID_NONE;
        if (valueListener != null)
        {
            valueListener.onValueChanged(value, true, false);
        }
        invalidate();
        animateSelection(false);
    }
    // Initializes the seek bar.
    private void initialize(Context context, AttributeSet attrs)
    {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.SleepTimerSeekBar, 0, 0);
        try
        {
            // Starts half full, with the arc beginning at -90 degrees, which Canvas.drawArc places
            // at the top of the circle.
            value = 0.5f;
            sweepAngle = 180.0f;
            startAngle = -90.0f;
            selectionProgress = 0f;
            fadingOnProgress = 0f;
            activePointerId = POINTER_ID_NONE;
            resetting = false;
            locked = false;
            trackPaint = new Paint();
            trackPaint.setColor(INACTIVE_TRACK_COLOR);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setStrokeWidth(dipToPixels(displayMetrics, 5));
            trackPaint.setAntiAlias(true);
            progressPaint = new Paint();
            progressPaint.setColor(ACTIVE_TRACK_COLOR);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(dipToPixels(displayMetrics, 5));
            progressPaint.setAntiAlias(true);
            handlePaint = new Paint();
            handlePaint.setColor(HANDLE_COLOR);
            handlePaint.setStyle(Paint.Style.FILL);
            handlePaint.setAntiAlias(true);
            int textSize = typedArray.getDimensionPixelSize(R.styleable.SleepTimerSeekBar_stsb_labelTextSize,
                    (int) spToPixels(displayMetrics, 20f));
            textPaint = new Paint();
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setShadowLayer(Math.min(24, dipToPixels(displayMetrics, 8)), 0f, 0f, BLACK_SHADOW_COLOR);
            textBounds = new Rect();
            // Only the first character of the sample string is measured into textBounds.
            textPaint.getTextBounds("01234", 0, 1, textBounds);
            center = new Point();
            circleBounds = new Rect();
            arcBounds = new RectF();
            contentBounds = new Rect();
            handlePosition = new PointF();
            // The 5dp stroke grows by up to 5dp as selectionProgress reaches 1; the 7dp handle
            // radius grows by up to 5dp.
            baseStrokeWidth = dipToPixels(displayMetrics, 5f);
            strokeWidthStep = dipToPixels(displayMetrics, 5f);
            handleRadius = dipToPixels(displayMetrics, 7f);
            handleRadiusStep = dipToPixels(displayMetrics, 5f);
            // The animators find their setters by property name, so "selectionProgress",
            // "fadingOnProgress" and "resetProgress" must match setSelectionProgress,
            // setFadingOnProgress and setResetProgress; renaming either side breaks the animation.
            selectionAnimator = ObjectAnimator.ofFloat(this, "selectionProgress", 0f, 1f);
            selectionAnimator.setDuration(300L);
            selectionAnimator.setInterpolator(new OvershootInterpolator());
            // Runs from 1 to 0 over 900ms and back, indefinitely, so the arc keeps shrinking to
            // nothing and growing back to the value.
            fadingAnimator = ObjectAnimator.ofFloat(this, "fadingOnProgress", 1f, 0f);
            fadingAnimator.setDuration(900L);
            fadingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Repeat forever, reversing each time.
            fadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            fadingAnimator.setRepeatMode(ValueAnimator.REVERSE);
            // While this 1200ms animation runs, the resetting flag blocks new grabs; when it ends,
            // the arc returns to the value with the usual top start angle.
            resetAnimator = ObjectAnimator.ofFloat(this, "resetProgress", 0f, 1f);
            resetAnimator.setDuration(1200L);
            resetAnimator.setInterpolator(new LinearInterpolator());
            resetAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationCancel(Animator animation)
                {
                }
                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
                @Override
                public void onAnimationStart(Animator animation)
                {
                    resetting = true;
                }
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    resetting = false;
                    // The sweep is rebuilt from the current value, so a value changed during the
                    // reset shows once the reset ends.
                    sweepAngle = value * 360.0f;
                    startAngle = -90f;
                    invalidate();
                }
            });
        }
        finally
        {
            typedArray.recycle();
        }
    }
    private static final float PI = (float) Math.PI;
    private float baseStrokeWidth;
    private float strokeWidthStep;
    // Animated property: fades the progress arc in.
    public void setFadingOnProgress(float fadingOnProgress)
    {
        this.fadingOnProgress = fadingOnProgress;
        // Scales only the arc; the handle position is not recomputed, so the handle stays at the
        // full value.
        sweepAngle = value * 360.0f * fadingOnProgress;
        invalidate();
    }
    /**
     * Starting sweep for the first phase of the reset animation.
     */
    private float savedSweepAngle;
    // Animated property: shrinks the arc, spins it once around, then grows it back to the value.
    public void setResetProgress(float resetProgress)
    {
        // Up to progress 0.1 the arc shrinks from savedSweepAngle to 27.5 degrees; up to 0.8 that
        // 27.5-degree arc spins one full turn; after that it grows back to value × 360. With
        // savedSweepAngle 180 and value 0.5: at 0.05 the sweep is 180 − 152.5 × 0.5 = 103.75; at
        // 0.45 startAngle is −90 + (0.35 / 0.7) × 360 = 90; at 0.9 the sweep is 27.5 + 0.5 × 152.5
        // = 103.75.
        if (resetProgress < 0.1f)
        {
            // First step, put sweep angle at the minimum (27.5).
            final float start = savedSweepAngle;
            final float range = 27.5f - savedSweepAngle;
            sweepAngle = start + range * (resetProgress * 10f);
            startAngle = -90f;
        }
        else if (resetProgress < 0.8f)
        {
            // begin: 0.1, end: 0.8
            final float start = -90f;
            final float range = 360f;
            final float baseAnimation = resetProgress - 0.1f;
            final float maxAnimation = 0.8f - 0.1f;
            startAngle = start + (baseAnimation * 1f / maxAnimation) * range;
            sweepAngle = 27.5f;
        }
        else
        {
            // begin: 0.8, end: 1.0
            final float start = 27.5f;
            final float range = value * 360f - 27.5f;
            final float baseAnimation = resetProgress - 0.8f;
            final float maxAnimation = 0.2f;
            sweepAngle = start + (baseAnimation * 1f / maxAnimation) * range;
            startAngle = -90f;
        }
        invalidate();
    }
    /**
     * Either flag blocks onTouchDown; resetting follows the reset animator's start and end.
     */
    private boolean resetting;
    private boolean locked;
    private OnValueChangedListener valueListener;
    // Paints.
    private Paint progressPaint;
    private Paint trackPaint;
    private Paint textPaint;
    private Paint handlePaint;
    // Bounds and points.
    private Rect textBounds;
    private Rect contentBounds;
    private Rect circleBounds;
    private RectF arcBounds;
    private Point center;
    // Animators.
    private ObjectAnimator fadingAnimator;
    private ObjectAnimator resetAnimator;
    private ObjectAnimator selectionAnimator;
    // Updates the handle position.
    public void updateHandlePosition()
    {
        // width() is an int halved with integer division before the float conversion, so an odd
        // width such as 201 gives a radius of 100.
        final float radius = circleBounds.width() / 2;
        final float angle = sweepAngle * PI / 180f;
        // sin feeds x and cos feeds y (negated), so angle 0 is straight up and angles grow
        // clockwise, matching the arc drawn from −90 degrees; a sweep of 90 puts the handle at the
        // circle's right edge.
        handlePosition.x = circleBounds.centerX()
                + (float) Math.sin(angle) * radius;
        handlePosition.y = circleBounds.centerY()
                - (float) Math.cos(angle) * radius;
    }
    // Gets the current seek bar value: [0.0;1.0]
    public float getValue()
    {
        return value;
    }
    // Animated property: thickens the track and arc while the handle is held.
    public void setSelectionProgress(float selectionProgress)
    {
        this.selectionProgress = selectionProgress;
        trackPaint.setStrokeWidth(baseStrokeWidth + (selectionProgress * strokeWidthStep));
        progressPaint.setStrokeWidth(baseStrokeWidth + (selectionProgress * strokeWidthStep));
        invalidate();
    }
    // Starts or animates the selection progress value.
    private void animateSelection(boolean start)
    {
        if (selectionAnimator.isRunning())
        {
            selectionAnimator.cancel();
        }
        final float endValue = start ? 1f : 0f;
        // Starts from the current progress rather than from 0 or 1, so releasing mid-animation
        // reverses smoothly, for example from 0.6 down to 0.
        selectionAnimator.setFloatValues(selectionProgress, endValue);
        selectionAnimator.start();
    }
    // Draw the track, the progress arc and the handle.
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // The track
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleBounds.width() / 2, trackPaint);
        
        // The progress arc
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
        // The handle
        canvas.drawCircle(handlePosition.x, handlePosition.y, handleRadius + (selectionProgress * handleRadiusStep), handlePaint);
    }
    private float fadingOnProgress;
    /**
     * Compute the bounds of the track and the arc and position the handle.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Compute bounds.
        final int paddedLeft = getPaddingLeft();
        final int paddedTop = getPaddingTop();
        final int paddedRight = getMeasuredWidth() - getPaddingRight();
        final int paddedBottom = getMeasuredHeight() - getPaddingBottom();
        contentBounds.set(paddedLeft, paddedTop, paddedRight, paddedBottom);
        center.set((paddedLeft + paddedRight) / 2, (paddedTop + paddedBottom) / 2);
        // Compute the track bounds.
        final int circleHalfSize = (paddedBottom - paddedTop) / 2;
        circleBounds.set(center.x - circleHalfSize, paddedTop, center.x + circleHalfSize, paddedBottom);
        // arcBounds matches circleBounds, so the arc lies exactly on the track.
        arcBounds.set(center.x - circleHalfSize, paddedTop, center.x + circleHalfSize, paddedBottom);
        // The handle is placed again here because its position depends on the new bounds.
        updateHandlePosition();
    }
    // Processing the touch event.
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view, even
        // when the down missed the handle.
        return true;
    }
    public void setIsActivated(boolean isActivated)
    {
        // Only colours change; touch handling does not read this flag.
        if (isActivated)
        {
            progressPaint.setColor(ACTIVE_TRACK_COLOR);
            handlePaint.setColor(HANDLE_COLOR);
        }
        else
        {
            progressPaint.setColor(DISABLED_TRACK_COLOR);
            handlePaint.setColor(DISABLED_HANDLE_COLOR);
        }
        invalidate();
    }
    public void setOnSleepTimerSeekBarValueChangedListener(OnValueChangedListener listener)
    {
        valueListener = listener;
        // The listener is called at once with the current value (fromUser and pressed both false),
        // so it must not be null.
        listener.onValueChanged(value, false, false);
    }
    /**
     * Sets the current seek bar value: [0.0;1.0]
     */
    public void setValue(float value)
    {
        // Out-of-range values throw instead of being clamped, whereas a drag clamps.
        if (value < 0f || value > 1f)
        {
            throw new IllegalArgumentException("Value should be in range [0;1]. Found: " + value);
        }
        this.value = value;
        this.sweepAngle = value * 360f;
        updateHandlePosition();
        if (valueListener != null)
        {
            valueListener.onValueChanged(this.value, false, false);
        }
        invalidate();
    }

    // Interface to implement when you want to be notify of the seek bar value changes.
    public interface OnValueChangedListener
    {
        /**
         * value is in [0,1]; fromUser is true only for drags; pressed is true while the handle is
         * still held.
         */
        void onValueChanged(float value, boolean fromUser, boolean pressed);
    }
}

/*
 * Draws an equalizer-style gauge, vertical or horizontal, and lets the user set a value from 0 to
 * 1 by touching or dragging inside it. onMeasure computes the bounds rectangle, and both the
 * drawing methods and the touch handlers map values against it. gaugeValue holds the accepted
 * setting while animatedValue is what gets drawn. setGaugeValue copies one to the other and
 * notifies listeners only while enabled, and setEnabledWithAnimation animates animatedValue toward
 * gaugeValue or 0 through setOnAnimate. onDraw paints the background and fill, then ticks lit up
 * to soundLevel, then the thumb and percentage label unless the animating flag hides them.
 */
package com.belberio.equalizerplus.views.gauge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a gauge control
 */
public class GaugeView extends View {

    /**
     * Fallback colors used when the XML omits an attribute: the accent serves primary, marker and
     * label, the track color serves inactive ticks, and the scale color serves the progress paint.
     */
    private static final int ACCENT_COLOR = Color.parseColor("#fdd287");
    private static final int TRACK_COLOR = Color.parseColor("#202022");
    private static final int BACKGROUND_COLOR = Color.parseColor("#0b0c0b");
    private static final int SCALE_COLOR = Color.parseColor("#131517");

    /**
     * Set to 1 by a touch down inside bounds and back to 0 on up, pointer up or cancel;
     * onTouchMove changes the value only while it is 1.
     */
    private int touchState = 0;
    private List<GaugeListener> listeners;
    /**
     * vertical is overwritten by readAttributes. animating is true while the gauge is disabled and
     * at rest, and onDraw skips the thumb and label while it is set.
     */
    private boolean vertical = true, animating;
    /**
     * Both gaugeValue and soundLevel stay within 0..1 because their setters reject anything else;
     * animatedValue follows gaugeValue when enabled and is animated toward 0 when disabled.
     */
    private float gaugeValue = 1.0f, animatedValue = 0.0f, soundLevel = 1.0f;
    private int primaryColor;
    private int inactiveColor;
    private float strokeWidth;
    private int tickCount;
    /**
     * Inset of the tick row from the edges of bounds, in pixels.
     */
    private float edgePadding;

    /**
     * primaryPaint draws lit ticks and the thumb's center line; inactivePaint draws unlit ticks.
     * Both use round caps, which extend half a stroke past each line end.
     */
    protected Paint primaryPaint, inactivePaint;
    /**
     * Drives the "onAnimate" property, so each frame calls setOnAnimate.
     */
    private ObjectAnimator valueAnimator;

    // Constructor

    public GaugeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Reads attributes, builds paints and labels, and starts the gauge disabled.
        init(context, attrs);
    }

    /**
     * Add an observer to the gauge.
     *
     * @param listener the listener. It should not be NULL.
     */
    public void addListener(final GaugeListener listener) {
        // Listeners are called in registration order from setGaugeValue.
        listeners.add(listener);
    }

    /**
     * Method that performs a tick on the list
     *
     * @param canvas    Canvas with draw instructions
     * @param startFrom indicates the tick position to start drawing from
     * @param index     Tick index
     */
    protected void drawTick(final Canvas canvas, final float startFrom, final int index) {
        // Tick indices run from 1 to tickCount, so a tick is lit when index <= tickCount *
        // animatedValue * soundLevel. With 20 ticks, animatedValue 0.5 and soundLevel 1, ticks 1
        // to 10 are lit. With soundLevel 0.5, only ticks 1 to 5 are lit. A zero animatedValue
        // makes the float division give infinity rather than throw, and the test below then marks
        // every tick inactive.
        float percentage = (float) index / ((float) tickCount * animatedValue);
        boolean isDisabled = animatedValue == 0 || percentage > soundLevel;
        Paint tickPaint = isDisabled ? inactivePaint : primaryPaint;
        // The line spans bounds inset by edgePadding plus half a stroke, so the round caps end
        // exactly at the padding.
        if (vertical) {
            canvas.drawLine(bounds.left + edgePadding + strokeWidth / 2f, startFrom, bounds.right - edgePadding - strokeWidth / 2f, startFrom, tickPaint);
        } else {
            canvas.drawLine(startFrom, bounds.top + edgePadding + strokeWidth / 2f, startFrom, bounds.bottom - edgePadding - strokeWidth / 2f, tickPaint);

        }
    }

    /**
     * Returns the gauge value
     *
     * @return No negative value
     */
    public float getGaugeValue() {
        return gaugeValue;
    }

    /**
     * Returns the sound level
     *
     * @return No negative value
     */
    public float getSoundLevel() {
        return soundLevel;
    }

    /**
     * This method reads the attributes of the XML
     *
     * @param context The application context
     * @param attrs   XML attributes
     */
    protected void readAttributes(final Context context, final AttributeSet attrs) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Each value falls back to a default when its attribute is absent. An orientation of 0,
        // the default, selects vertical; any other value selects horizontal.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GaugeView, 0, 0);
        try {
            //setting primary color
            primaryColor = arr.getColor(R.styleable.GaugeView_gv_primaryColor, ACCENT_COLOR);
            //setting inactive color
            inactiveColor = arr.getColor(R.styleable.GaugeView_gv_inactiveColor, TRACK_COLOR);
            //setting the tick width
            strokeWidth = arr.getDimension(R.styleable.GaugeView_gv_strokeWidth, dpToPx(dm, 6f));
            //setting the tick count
            tickCount = arr.getInt(R.styleable.GaugeView_gv_tickCount, 20);
            backgroundColor = arr.getColor(R.styleable.GaugeView_gv_backgroundColor, BACKGROUND_COLOR);
            progressColor = arr.getColor(R.styleable.GaugeView_gv_progressColor, SCALE_COLOR);
            // gaugeSize is the gauge's thickness across its direction: its width when vertical and
            // its height when horizontal (see onMeasure).
            gaugeSize = arr.getDimensionPixelSize(R.styleable.GaugeView_gv_gaugeSize, dpToPx(dm, 150));
            //setting the edge padding
            edgePadding = arr.getDimensionPixelSize(R.styleable.GaugeView_gv_edgePadding, dpToPx(dm, 20));
            // thumbWidth and labelPadding are fixed sizes and are not read from XML.
            thumbWidth = dpToPx(dm, 5f);
            markerColor = arr.getColor(R.styleable.GaugeView_gv_markerColor, ACCENT_COLOR);
            labelColor = arr.getColor(R.styleable.GaugeView_gv_labelColor, ACCENT_COLOR);
            textSize = arr.getDimensionPixelSize(R.styleable.GaugeView_gv_textSize, spToPx(dm, 14));
            labelPadding = dpToPx(dm, 8);
            //setting orientation
            vertical = arr.getInt(R.styleable.GaugeView_gv_orientation, 0) == 0;
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            arr.recycle();
        }
    }

    /**
     * Method to helper to convert dp to px.
     *
     * @param dm Device density metrics
     * @param dp Density independent pixels
     * @return Pixels
     */
    public static int dpToPx(final DisplayMetrics dm, final float dp) {
        // The cast truncates: 5dp at density 1.5 is 7.5px and becomes 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    /**
     * Method to helper to convert sp to px.
     *
     * @param dm Device density metrics
     * @param sp Scale independent pixels
     * @return Pixels
     */
    protected static int spToPx(final DisplayMetrics dm, final float sp) {
        // Unlike dp, sp also applies the user's font scale.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, dm);
    }

    /**
     * Method that performs tick symbols on the list
     *
     * @param canvas Canvas with draw instructions
     */
    private void drawTicks(final Canvas canvas) {
        float tickStartFrom, lineLength;
        if (vertical) {
            // Vertical ticks start at the bottom and step upward, so tick 1 is the lowest;
            // horizontal ticks start at the left.
            tickStartFrom = bounds.bottom - edgePadding;
            lineLength = tickStartFrom - (bounds.top + edgePadding);
        } else {
            tickStartFrom = bounds.left + edgePadding;
            lineLength = bounds.width() - edgePadding * 2;
        }
        // The free length left after all strokes is split over tickCount - 1 gaps. For a
        // 400px-high vertical gauge with 20px padding, lineLength is 360; with 20 ticks of 6px the
        // gap is (360 - 120) / 19 ≈ 12.6, so each step moves about 18.6px.
        float spaceHeight = (lineLength - tickCount * strokeWidth) / (tickCount - 1);
        // The step is negative when vertical because y decreases upward.
        for (int tickIndex = 0; tickIndex < tickCount; ++tickIndex, tickStartFrom += vertical ? -(spaceHeight + strokeWidth) : strokeWidth + spaceHeight) {
            //drawing a single tick
            drawTick(canvas, tickStartFrom, tickIndex + 1);
        }
    }

    /**
     * Removes a previously registered observer.
     *
     * @param listener the listener. It should not be NULL.
     */
    public void removeListener(final GaugeListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: ticks are painted over the background, and the thumb over both.
        drawBackground(canvas);
        drawTicks(canvas);
        if (!animating)
            drawThumb(canvas);
    }

    /**
     * Method for drawing the background and the progress bar
     *
     * @param canvas Canvas with draw instructions
     */
    protected void drawBackground(final Canvas canvas) {
        //Checking if the value is not zero
        if (animatedValue != 0) {
            //Draw background
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, backgroundPaint);
            //Draw progress bar
            if (vertical)
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom - animatedValue * bounds.height(), progressPaint);
            else
                canvas.drawRect(bounds.left + animatedValue * bounds.width(), bounds.top, bounds.right, bounds.bottom, progressPaint);
        } else {
            // With a zero value the whole bounds gets the progress paint. Otherwise
            // backgroundPaint fills bounds and progressPaint covers the part beyond the value. For
            // a 400px-high vertical gauge at 0.25, progress covers from the top down to 100px
            // above the bottom, and the background shows below that.
            canvas.drawRect(bounds, progressPaint);
        }
    }

    /**
     * Method for drawing the track in case of being moved
     *
     * @param canvas Canvas with draw instructions
     */
    protected void drawThumb(final Canvas canvas) {
        // The thumb is a center line one third of the gauge's thickness long, plus a rectangle
        // inset thumbWidth from the line's ends. The rectangle is strokeWidth - 4 thick around the
        // value position.
        float bottomLineX1, bottomLineY1, topLineX1, topLineY1, startX1, startY1, top1, stopX1, bottom1;
        if (vertical) {
            // bounds.width() / 3 is integer division: 160 gives 53.
            float lineLength = bounds.width() / 3;
            bottomLineX1 = bounds.centerX() - lineLength / 2;
            // The value maps to y = bottom - value * height: 0.25 on a 400px gauge is 100px above
            // the bottom.
            bottomLineY1 = bounds.bottom - animatedValue * bounds.height();
            topLineX1 = bounds.centerX() + lineLength / 2;
            topLineY1 = bottomLineY1;
            top1 = bottomLineY1 - strokeWidth / 2 + 2;
            startX1 = bottomLineX1 + thumbWidth;
            stopX1 = topLineX1 - thumbWidth;
            bottom1 = strokeWidth / 2 + bottomLineY1 - 2;
        } else {
            float lineLength = bounds.height() / 3;
            startX1 = bounds.left + animatedValue * bounds.width();
            startY1 = bounds.centerY() - (lineLength / 2);
            bottomLineX1 = startX1;
            bottomLineY1 = startY1;
            topLineX1 = bounds.left + animatedValue * bounds.width();
            topLineY1 = bounds.centerY() + (lineLength / 2);
            stopX1 = startX1;
            top1 = startY1 + thumbWidth;
            bottom1 = topLineY1 - thumbWidth;
            // startX1 must be computed before stopX1 is reassigned, because until then stopX1
            // still holds the value's x position.
            startX1 = stopX1 - strokeWidth / 2 + 2;
            stopX1 = strokeWidth / 2 + stopX1 - 2;
        }
        //Draw a center track
        drawLabel(canvas);
        // The label and marker lines are drawn first, so the center line and then the thumb
        // rectangle in backgroundPaint sit on top of them.
        canvas.drawLine(bottomLineX1, bottomLineY1, topLineX1, topLineY1, primaryPaint);
        //Drawing main thumb
        canvas.drawRect(startX1, top1, stopX1, bottom1, backgroundPaint);
    }

    /**
     * Method that runs the translation when disabling the control
     *
     * @param value The actual value of the control
     */
    public void setOnAnimate(final float value) {
        // ObjectAnimator calls this setter for the "onAnimate" property on every frame. It changes
        // only the drawn value, never gaugeValue, and does not notify listeners.
        animatedValue = value;
        invalidate();
    }

    /**
     * Method that draws the value keypoint on the control and draws a tab in it
     *
     * @param canvas Canvas with draw instructions
     */
    protected void drawLabel(final Canvas canvas) {
        // The value is truncated to a whole percent to pick a precomputed label: 0.256 gives index
        // 25, "25%". Values within 0..1 keep the index within 0..100.
        String valueToShow = labels[(int) (100 * animatedValue)];
        float x, y;
        if (vertical) {
            // offsetPadding is the gutter between the left padding and the gauge. The centered
            // text sits in that gutter, lowered by half its height to line up with the value
            // level. The two marker lines run from the left padding up to the text and from past
            // the text to the right edge, each leaving labelPadding around the text width measured
            // for "100%".
            float offsetPadding = bounds.left - paddingLeft;
            x = paddingLeft + offsetPadding / 2f;
            y = bounds.bottom - bounds.height() * animatedValue + textBounds.height() / 2;
            canvas.drawLine(paddingLeft + (textBounds.width() + offsetPadding) / 2f + labelPadding, bounds.bottom - bounds.height() * animatedValue, right, bounds.bottom - bounds.height() * animatedValue, markerPaint);
            canvas.drawLine(paddingLeft, bounds.bottom - bounds.height() * animatedValue, paddingLeft + (offsetPadding - textBounds.width()) / 2f - labelPadding, bounds.bottom - bounds.height() * animatedValue, markerPaint);
        } else {
            // Horizontal layout mirrors the vertical one. The text is centered in the gap above
            // the gauge at the value's x, and vertical marker lines run from the top padding to
            // above the text and from below it to the bottom edge.
            float offsetPadding = bounds.top - paddingTop;
            x = bounds.left + animatedValue * bounds.width();
            y = bounds.top + (textBounds.height() - offsetPadding) / 2;
            canvas.drawLine(bounds.left + animatedValue * bounds.width(), paddingTop, bounds.left + animatedValue * bounds.width(), bounds.top - (textBounds.height() + offsetPadding) / 2f - labelPadding, markerPaint);
            canvas.drawLine(bounds.left + animatedValue * bounds.width(), bounds.top + (textBounds.height() - offsetPadding) / 2f + labelPadding, bounds.left + animatedValue * bounds.width(), bottom, markerPaint);
        }
        canvas.drawText(valueToShow, x, y, textPaint);
    }

    //Size constants
    private float gaugeSize;

    /**
     * Content edges inside the view's padding, cached in onMeasure and reused by drawLabel.
     */
    private int right, bottom;

    private int paddingLeft, paddingTop;

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // super.onMeasure sets the measured size first, so the getMeasuredWidth and
        // getMeasuredHeight calls below are valid.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        paddingLeft = getPaddingLeft();
        right = getMeasuredWidth() - getPaddingRight();
        paddingTop = getPaddingTop();
        bottom = getMeasuredHeight() - getPaddingBottom();
        float width = right - paddingLeft;
        float height = bottom - paddingTop;
        // Example: with a content width of 300, no left padding and gaugeSize 150, the vertical
        // bounds span x from 75 to 225 over the full padded height.
        if (vertical) {
            //Center the gauge horizontally
            bounds.set((int) (width - gaugeSize) / 2 + paddingLeft, paddingTop, paddingLeft + (int) (width + gaugeSize) / 2, bottom);
        } else {
            //Center the gauge vertically
            int cleft = paddingLeft;
            // Horizontal bounds take the full padded width and a band of gaugeSize centered
            // vertically.
            int cright = right;
            int ctop = (int) (height - gaugeSize) / 2 + paddingTop;
            int cbottom = (int) (paddingTop + (height + gaugeSize) / 2);
            bounds.set(cleft, ctop, cright, cbottom);
        }
    }

    /**
     * Ends the drag, so further move events are ignored until a new down lands inside bounds.
     */
    private boolean onTouchUp(@SuppressWarnings("unused") final MotionEvent event) {
        touchState = 0;
        invalidate();
        return true;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Floats are restored before setEnabled, so enabling copies the restored gaugeValue into
        // animatedValue and overrides the saved drawn value. Missing keys default to 1 for the
        // floats and to disabled for the state.
        if (state instanceof Bundle) {
            Bundle savedInstanceState = (Bundle) state;
            super.onRestoreInstanceState(savedInstanceState.getParcelable(BundleKeys.SAVED_INSTANCE));
            animatedValue = savedInstanceState.getFloat(BundleKeys.CURRENT_GAUGE_VALUE, 1f);
            gaugeValue = savedInstanceState.getFloat(BundleKeys.LAST_GAUGE_VALUE, 1f);
            soundLevel = savedInstanceState.getFloat(BundleKeys.SOUND_LEVEL, 1f);
            setEnabled(savedInstanceState.getBoolean(BundleKeys.STATE));
        } else {
            // Any other state type leaves the fields unchanged and gives the superclass an empty
            // state.
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is nested under its own key, next to the three floats and the
        // enabled flag that onRestoreInstanceState reads back.
        Parcelable superState = super.onSaveInstanceState();
        Bundle local = new Bundle();
        local.putParcelable(BundleKeys.SAVED_INSTANCE, superState);
        local.putFloat(BundleKeys.CURRENT_GAUGE_VALUE, animatedValue);
        local.putFloat(BundleKeys.LAST_GAUGE_VALUE, gaugeValue);
        local.putFloat(BundleKeys.SOUND_LEVEL, soundLevel);
        local.putBoolean(BundleKeys.STATE, isEnabled());
        return local;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A second pointer going down is handled like a first touch, and a pointer going up ends
        // the drag even while another finger stays down. Unhandled actions return false, so they
        // are not consumed.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_MOVE:
                return onTouchMove(event);
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onTouchUp(event);
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return false;
        }
    }

    private boolean onTouchDown(final MotionEvent event) {
        // Only a touch inside bounds while enabled sets the value and starts a drag. Vertical maps
        // to (bottom - y) / height: on a 400px gauge a touch 100px below the top gives 0.75.
        // Horizontal gives (x - left) / width. Returning true even for touches outside bounds
        // claims the rest of the gesture.
        if (bounds.contains((int) event.getX(), (int) event.getY()) && isEnabled()) {
            if (vertical) {
                float yDiff = bounds.bottom - event.getY();
                setGaugeValue(yDiff / (float) bounds.height());
            } else {
                float xDiff = bounds.right - event.getX();
                setGaugeValue(1f - xDiff / (float) bounds.width());
            }
            invalidate();
            //unlock touch
            touchState = 1;
        }
        return true;
    }

    private boolean onTouchMove(final MotionEvent event) {
        float currentY = event.getY(), currentX = event.getX();
        if (touchState == 1 && isEnabled()) {
            // Clamping to bounds keeps the new value within 0..1, so setGaugeValue never rejects a
            // drag; dragging above the top gives 1.
            currentY = Math.max(currentY, bounds.top);
            currentY = Math.min(bounds.bottom, currentY);

            currentX = Math.max(currentX, bounds.left);
            currentX = Math.min(bounds.right, currentX);
            float newValue;
            if (vertical) {
                float currentPosition = bounds.bottom - currentY;
                newValue = currentPosition / (float) bounds.height();
            } else {
                float currentPosition = bounds.right - currentX;
                newValue = (1f - currentPosition / (float) bounds.width());
            }
            setGaugeValue(newValue);
            invalidate();
        }
        return true;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Enabling snaps the drawn value to gaugeValue and shows the thumb without animating.
        // Disabling only changes the enabled state and leaves the drawn value as it is.
        super.setEnabled(enabled);
        if (enabled) {
            animatedValue = gaugeValue;
            animating = false;
        }
    }

    /**
     * Enables the control with animation
     *
     * @param enable True to enable or false to disable
     */
    public void setEnabledWithAnimation(final boolean enable) {
        // A running animation is cancelled so the new one starts from the currently drawn value.
        // It then runs for 300ms toward gaugeValue when enabling or toward 0 when disabling.
        super.setEnabled(enable);
        float newValue = enable ? gaugeValue : 0;
        if (valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        valueAnimator.setFloatValues(animatedValue, newValue);
        valueAnimator.start();
    }

    /**
     * Set the gauge value.
     *
     * @param value The new value
     */
    public void setGaugeValue(final float value) {
        // Values outside 0..1 are ignored, for example 1.2. While disabled the value is stored but
        // neither drawn nor reported until the gauge is enabled again. Listeners are called even
        // when the value has not changed.
        if (value >= 0.0f && value <= 1.0f) {
            gaugeValue = value;
            if (isEnabled()) {
                animatedValue = gaugeValue;
                for (GaugeListener listener : listeners) {
                    listener.onValueChanged(value);
                }
                invalidate();
            }
        }
    }

    /**
     * Set the sound level.
     *
     * @param value The new value
     */
    public void setSoundLevel(final float value) {
        // Out-of-range levels are ignored; a valid level redraws even while disabled.
        if (value >= 0.0f && value <= 1.0f) {
            soundLevel = value;
            invalidate();
        }
    }

    //Names and values used to save the control state
    private interface BundleKeys {
        /**
         * Keys shared by onSaveInstanceState and onRestoreInstanceState; changing one breaks
         * restoring previously saved state.
         */
        String SAVED_INSTANCE = "Bundle.Keys.SAVED_INSTANCE";
        String CURRENT_GAUGE_VALUE = "Bundle.Keys.CURRENT_GAUGE_VALUE";
        String LAST_GAUGE_VALUE = "Bundle.Keys.LAST_GAUGE_VALUE";
        String SOUND_LEVEL = "Bundle.Keys.SOUND_LEVEL";
        String STATE = "Bundle.Keys.STATE";
    }

    /**
     * Computed in onMeasure; an empty rect until then.
     */
    private Rect bounds;
    protected Paint backgroundPaint;
    protected int backgroundColor;
    protected Paint progressPaint;
    protected int progressColor;
    protected float thumbWidth;
    protected Paint textPaint;
    protected int labelColor;
    protected int labelPadding;
    protected float textSize;
    protected Rect textBounds;
    /**
     * Holds "0%" to "100%", built once in init so drawLabel only indexes them.
     */
    protected String[] labels;
    protected Paint markerPaint;
    protected int markerColor;

    private void init(final Context context, final AttributeSet attributeSet) {
        //Set up animation
        setupAnimator();
        // Because the view has just been disabled, the check below takes the disabled branch, so
        // the gauge starts at 0 with its thumb and label hidden.
        setEnabled(false);
        //Reading the XML attributes
        readAttributes(context, attributeSet);
        //Checking if is disabled
        if (isEnabled()) {
            animatedValue = gaugeValue;
        } else {
            animatedValue = 0.0f;
            animating = true;
        }
        //Set of listeners
        listeners = new ArrayList<>();
        // Paints are built only after readAttributes, because they take its colors and sizes.
        labels = new String[101];
        for (int i = 0; i <= 100; i++)
            labels[i] = i + "%";
        bounds = new Rect();
        primaryPaint = new Paint();
        primaryPaint.setColor(primaryColor);
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStrokeWidth(strokeWidth);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        inactivePaint = new Paint();
        inactivePaint.setColor(inactiveColor);
        inactivePaint.setAntiAlias(true);
        inactivePaint.setStrokeWidth(strokeWidth);
        inactivePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(labelColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        markerPaint = new Paint();
        markerPaint.setColor(markerColor);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        textBounds = new Rect();
        // textBounds is measured on "100%", and drawLabel uses it to size the gaps around every
        // label.
        textPaint.getTextBounds("100%", 0, 4, textBounds);
    }

    /**
     * Set the animation
     */
    private void setupAnimator() {
        // The start value 0 is only a placeholder; setEnabledWithAnimation sets both ends before
        // each start.
        valueAnimator = ObjectAnimator.ofFloat(this, "onAnimate", 0.0f).setDuration(300L);
        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animator) {

            }

            @Override
            public void onAnimationRepeat(final Animator animator) {

            }

            @Override
            public void onAnimationStart(final Animator animation) {
                // Shows the thumb and label while the value moves.
                animating = false;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Hides the thumb again only when the animation leaves the gauge disabled.
                if (!isEnabled())
                    animating = true;
            }

        });
    }
}

package com.belberio.android.sdk.equalizerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.b.a.t;

/**
 * Equalizer control
 */
public class EqualizerView extends View {

    // Selector
    private static final int DEFAULT_SELECTOR_SHADOW_COLOR = Color.parseColor("#88FFFFFF");

    // Grid
    private static final int DEFAULT_GRID_COLOR = Color.parseColor("#66000000");

    // Layer
    private static final int DEFAULT_LAYER_COLOR = Color.parseColor("#3C000000");

    // Caption
    private static final int DEFAULT_CAPTION_COLOR = Color.parseColor("#3C000000");

    // value labels from -18 to +18, indexed by value * 36
    private static final String[] VALUE_LABELS = new String[37];

    static {
        // VALUE_LABELS maps index 0..36 to "-18".."+18", so index 18 holds "0". Negative numbers
        // already carry their sign.
        for (int i = -18; i <= 0; i++) {
            VALUE_LABELS[i + 18] = String.valueOf(i);
        }
        for (int i = 1; i <= 18; i++) {
            // Only the positive entries get an explicit "+" prefix, so all 37 entries are signed
            // except "0".
            VALUE_LABELS[i + 18] = "+" + i;
        }
    }

    // label container padding
    protected float containerPaddingX;
    protected float containerPaddingY;
    // all padding
    protected float padding = 0;
    protected float paddingLeft;
    protected float paddingTop;
    protected float paddingRight;
    protected float paddingBottom;
    // view dimensions
    protected float measuredHeight;
    protected float measuredWidth;
    // view content dimensions
    protected float contentTop;
    protected float contentBottom;
    // label area left/right edges
    protected float labelLeft;
    protected float labelRight;
    // grid left/right edges
    protected float gridLeft;
    protected float gridRight;
    // grid top/bottom
    protected float gridTop;
    protected float gridBottom;
    // gap between captions/labels and grid
    protected float gridMargin;
    // grid cell sizes
    protected float columnWidth;
    protected float rowHeight;
    // selectors
    protected EqualizerView$Selector[] selectors;
    // selector radius
    protected int selectorRadius;
    protected int selectorShadowRadius;
    protected int selectorShadowPressedRadius;
    protected int selectorColor;
    protected int selectorShadowColor;
    // value labels
    protected String[] labels = {"+18", "+12", "+6", "0", "-6", "-12", "-18"};
    protected float labelWidth;
    protected Rect[] labelBounds = new Rect[7];
    protected int labelOffset;

    protected float labelBaseline;
    protected int selectorLabelSize;
    protected int selectorLabelColor;

    // grid line styles
    protected int gridWidth;
    protected int gridColor;
    // equalizer line styles
    protected LineStyle lineStyle;
    protected WhereFinishLine whereFinishLine;
    protected int lineWidth;
    protected int lineColor;
    // equalizer layer fill style
    protected int layerColor;
    // caption labels
    protected String[] captions = new String[5];
    protected float[] captionWidths = new float[5];
    protected float captionTextSize;
    // reused paint objects
    protected Paint captionPaint;
    protected Paint selectorPaint;
    protected Paint selectorShadowPaint;
    protected Paint gridPaint;
    protected Paint linePaint;
    protected Paint layerPaint;
    protected Paint labelPaint;
    // reused path objects
    protected Path linePath;
    protected Path layerPath;
    // reused rect objects
    protected Rect textBounds;
    // value animator
    protected t valueAnimator;
    // listeners
    protected OnSelectorPressedListener selectorPressedListener;
    protected OnEqualizerValuesChangeListener equalizerValuesListener;
    // configuration properties

    protected CaptionPosition captionPosition;
    protected boolean captionContainer;
    protected GridDisplay displayGridLine;
    protected FullLengthGridLine fullLengthGridLine;
    protected int captionColor;
    protected int captionSize;

    /**
     * {@inheritDoc}
     */
    public EqualizerView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * {@inheritDoc}
     */
    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
	public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Set current selector values
     *
     * @param values new values, the length of values array should match the number of selectors
     * @throws IllegalArgumentException when values array length is not equals to number of selectors
     */
    public void setEqualizerValues(float[] values) {
        // This notifies onEqualizerValuesChanged with the same array the caller passed in.
        applyValues(values, true);
    }

    /**
     * Set selector values, no listener is notified
     *
     * @param values new values applied
     */
    public void setAnimatedEqualizerValues(float[] values) {
        applyValues(values, false);
    }

    /**
     * Apply new values
     *
     * @param values         new values, the length of values array should match the number of selectors
     * @param isFinalPairing true to notify the values change listener
     * @throws IllegalArgumentException when values array length is not equals to number of selectors
     */
    protected void applyValues(float[] values, boolean isFinalPairing) {
        // The array must hold exactly one value per selector (5). The repaint below widens the
        // grid box by the pressed shadow radius, because selectors at value 0 or 1 are centred on
        // the grid edge.
        if (values.length != selectors.length) {
            throw new IllegalArgumentException("Required " + selectors.length + " values");
        }

        // adjust selector values
        for (int i = 0; i < selectors.length; i++) {
            final EqualizerView$Selector selector = selectors[i];
            selector.setValue(values[i]);
        }

        // notify listener
        if (isFinalPairing && equalizerValuesListener != null) {
            // The listener gets the caller's array, not a copy.
            equalizerValuesListener.onEqualizerValuesChanged(values);
        }
        // invalidate
        invalidate((int) gridLeft - selectorShadowPressedRadius,
                (int) gridTop - selectorShadowPressedRadius,
                (int) gridRight + selectorShadowPressedRadius,
                (int) gridBottom + selectorShadowPressedRadius
        );
    }

    /**
     * Current selector values
     *
     * @return float array of current values
     */
    public float[] getEqualizerValues() {
        // This builds a new array, so a caller that changes it does not move the selectors.
        float[] values = new float[selectors.length];
        for (int i = 0; i < selectors.length; i++) {
            final EqualizerView$Selector selector = selectors[i];
            values[i] = selector.getValue();
        }
        return values;
    }

    /**
     * Animate selectors values from current to new
     *
     * @param finalValues new values for selectors
     */
    public void setEqualizerValuesWithAnimation(float[] finalValues) {
        // The start values are a snapshot of the current selector values and the end values are
        // finalValues. The property name matches setAnimatedEqualizerValues, which never notifies.
        valueAnimator = t.a(this, "animatedEqualizerValues",
                new EqualizerValuesEvaluator(this),
                new Object[]{getEqualizerValues(), finalValues}
        );
        valueAnimator.b(500L);
        valueAnimator.a(new DecelerateInterpolator());
        valueAnimator.a();
        // notify listener

        if (equalizerValuesListener != null) {
            // The listener gets finalValues as soon as the animation starts, before the selectors
            // have reached them.
            equalizerValuesListener.onEqualizerValuesChanged(finalValues);
        }
    }

    /**
     * Init view
     *
     * @param context Activity context
     * @param attrs   XML attributes
     */
    @SuppressLint("NewApi")
	protected void init(Context context, AttributeSet attrs) {
        // read attributes

        readAttributes(context, attrs);
        // allocate once

        textBounds = new Rect();
        // caption paint

        captionPaint = new Paint();
        // readAttributes must run before this point, because every paint colour and size below
        // comes from fields it fills.
        captionPaint.setTextSize(captionSize);
        captionPaint.setColor(captionColor);
        captionPaint.setAntiAlias(true);
        // The text size is kept as a float for the caption row layout in onMeasure.
        captionTextSize = captionPaint.getTextSize();
        // measure caption width
        for (int i = 0; i < 5; i++) {
            // captions always holds 5 entries, one per selector column, all filled by
            // readAttributes.
            captionWidths[i] = captionPaint.measureText(captions[i]);
        }
        // measure value label bounds
        for (int i = 0; i <= 6; i++) {
            String e = labels[i];
            labelBounds[i] = new Rect();
            // The labels are measured with captionPaint because drawLabels draws them with that
            // paint. The rects are measured once here.
            captionPaint.getTextBounds(e, 0, e.length(), labelBounds[i]);
        }

        // selector paint
        selectorPaint = new Paint();
        selectorPaint.setColor(selectorColor);
        selectorPaint.setStyle(Paint.Style.FILL);
        selectorPaint.setAntiAlias(true);
        // selector shadow paint
        selectorShadowPaint = new Paint();
        selectorShadowPaint.setColor(selectorShadowColor);
        selectorShadowPaint.setStyle(Paint.Style.FILL);
        selectorShadowPaint.setAntiAlias(true);
        // selector label paint
        labelPaint = new Paint();
        labelPaint.setColor(selectorLabelColor);
        labelPaint.setTextSize(selectorLabelSize);
        labelPaint.setAntiAlias(true);
        // grid line paint
        gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        // A stroke width of 0 draws a hairline. The 0.25dp default truncates to 0 px below density
        // 4 (for example 0.25 * 2.625 = 0.66, which becomes 0).
        gridPaint.setStrokeWidth(gridWidth);
        // line paint
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAntiAlias(true);
        // layer paint
        layerPaint = new Paint();
        layerPaint.setColor(layerColor);
        layerPaint.setStyle(Paint.Style.FILL);
        layerPaint.setAntiAlias(true);
        // create selectors
        selectors = new EqualizerView$Selector[]{
        		new EqualizerView$Selector(this,(short)0),
        		new EqualizerView$Selector(this,(short)1),
        		new EqualizerView$Selector(this,(short)2),
        		new EqualizerView$Selector(this,(short)3),
        		new EqualizerView$Selector(this,(short)4),
        };
        // init selectors
        for (EqualizerView$Selector selector : selectors) {
            // A value of 0.5 sits on the middle grid line and reads "0" in the value labels.
            selector.setValue(.5f);
        }
        // allocate once

        linePath = new Path();
        // Both paths are reset and rebuilt on every draw, so onDraw allocates no new paths.
        layerPath = new Path();
    }

    /**
     * Read view attributes
     *
     * @param context Activity context
     * @param attrs   XML view attributes
     */
    protected void readAttributes(Context context, AttributeSet attrs) {

        // resources
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // Obtain XML attributes
        final TypedArray defaultStyleAttrs = context.getTheme().obtainStyledAttributes(attrs, Styleable.EqualizerView, 0, 0);
        // Obtain android style attributes
        final TypedArray basicStyleAttrs = context.obtainStyledAttributes(attrs,
                new int[]{
                        android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingTop,
                        android.R.attr.paddingRight, android.R.attr.paddingBottom,
                }
        );
        // read attributes
        try {
            // get caption styles

            captionColor = defaultStyleAttrs.getColor(Styleable.EqualizerView_eqv_captionColor, DEFAULT_CAPTION_COLOR);
            // Attribute dimensions arrive already in pixels. Only the defaults go through dpToPx.
            captionSize = defaultStyleAttrs.getDimensionPixelSize(Styleable.EqualizerView_eqv_captionSize, dpToPx(metrics, 12));
            // get caption labels
            captions[0] = getStringOrDefault(defaultStyleAttrs, Styleable.EqualizerView_eqv_captionFreqBass, "BASS");
            captions[1] = getStringOrDefault(defaultStyleAttrs, Styleable.EqualizerView_eqv_captionFreqLow, "LOW");
            captions[2] = getStringOrDefault(defaultStyleAttrs, Styleable.EqualizerView_eqv_captionFreqMid, "MID");
            captions[3] = getStringOrDefault(defaultStyleAttrs, Styleable.EqualizerView_eqv_captionFreqUpper, "UPPER");
            captions[4] = getStringOrDefault(defaultStyleAttrs, Styleable.EqualizerView_eqv_captionFreqHigh, "HIGH");
            // get caption position
            captionPosition = CaptionPosition.fromValue(
                    defaultStyleAttrs.getInt(Styleable.EqualizerView_eqv_captionFreqPosition, 0)
            );
            // get caption container
            captionContainer = defaultStyleAttrs.getBoolean(Styleable.EqualizerView_eqv_captionContainer, false);
            // get selector style
            selectorColor = defaultStyleAttrs.getColor(Styleable.EqualizerView_eqv_selectorColor, Color.WHITE);
            // By default the sizes grow as 7dp < 17dp < 25dp: the selector, its resting shadow,
            // then its pressed shadow. The pressed radius is also the touch hit radius.
            selectorRadius = defaultStyleAttrs.getDimensionPixelSize(Styleable.EqualizerView_eqv_selectorRadius, dpToPx(metrics, 7));
            selectorShadowColor = defaultStyleAttrs.getColor(Styleable.EqualizerView_eqv_selectorShadowColor, DEFAULT_SELECTOR_SHADOW_COLOR);
            selectorShadowRadius = defaultStyleAttrs.getDimensionPixelSize(Styleable.EqualizerView_eqv_selectorShadowRadius, dpToPx(metrics, 17));
            selectorShadowPressedRadius = defaultStyleAttrs.getDimensionPixelSize(Styleable.EqualizerView_eqv_selectorShadowPressedRadius, dpToPx(metrics, 25));
            selectorLabelColor = defaultStyleAttrs.getColor(Styleable.EqualizerView_eqv_selectorLabelColor, Color.WHITE);
            selectorLabelSize = defaultStyleAttrs.getDimensionPixelSize(Styleable.EqualizerView_eqv_selectorLabelSize, dpToPx(metrics, 34));
            // labelOffset is a fixed gap between the pressed shadow and the value label above it.
            // It cannot be set by attribute.
            labelOffset = dpToPx(metrics, 20);
            // get grid line style
            gridColor = defaultStyleAttrs.getColor(Styleable.EqualizerView_eqv_gridColor, DEFAULT_GRID_COLOR);
            gridWidth = defaultStyleAttrs.getDimensionPixelSize(Styleable.EqualizerView_eqv_gridWidth, dpToPx(metrics, 0.25F));
            displayGridLine = GridDisplay.fromValue(
                    defaultStyleAttrs.getInt(Styleable.EqualizerView_eqv_displayGridLine, 2)
            );

            fullLengthGridLine = FullLengthGridLine.fromValue(
                    defaultStyleAttrs.getInt(Styleable.EqualizerView_eqv_fullLengthGridLine, 3)
            );
            gridMargin = defaultStyleAttrs.getDimensionPixelSize(Styleable.EqualizerView_eqv_gridMargin, dpToPx(metrics, 16));
            // get line style
            lineColor = defaultStyleAttrs.getColor(Styleable.EqualizerView_eqv_lineColor, Color.WHITE);
            lineWidth = defaultStyleAttrs.getDimensionPixelSize(Styleable.EqualizerView_eqv_lineWidth, dpToPx(metrics, 2));
            lineStyle = LineStyle.fromValue(
                    defaultStyleAttrs.getInt(Styleable.EqualizerView_eqv_lineStyle, 0)
            );
            whereFinishLine = WhereFinishLine.fromValue(
                    defaultStyleAttrs.getInt(Styleable.EqualizerView_eqv_whereFinishLine, 0)
            );
            // get layer style
            layerColor = defaultStyleAttrs.getColor(Styleable.EqualizerView_eqv_layerColor, DEFAULT_LAYER_COLOR);

            // get general padding
            padding = basicStyleAttrs.getDimensionPixelSize(0, dpToPx(metrics, 16));
            // Each side falls back to android:padding, which itself defaults to 16dp (for example
            // 32 px at density 2).
            paddingLeft = basicStyleAttrs.getDimensionPixelSize(1, (int) padding);
            paddingTop = basicStyleAttrs.getDimensionPixelSize(2, (int) padding);
            paddingRight = basicStyleAttrs.getDimensionPixelSize(3, (int) padding);
            paddingBottom = basicStyleAttrs.getDimensionPixelSize(4, (int) padding);
            // determine container padding
            if (captionContainer || fullLengthGridLine.equals(FullLengthGridLine.X) || fullLengthGridLine.equals(FullLengthGridLine.BOTH)) {
                // Labels get breathing room only when they are boxed or when horizontal grid lines
                // cross the label column.
                containerPaddingX = dpToPx(metrics, 3);
                containerPaddingY = dpToPx(metrics, 4);
            } else {
                containerPaddingX = containerPaddingY = 0;
            }
        } finally {
            // recycle typed arrays
            defaultStyleAttrs.recycle();
            // Recycling in finally returns both arrays even when a read throws.
            basicStyleAttrs.recycle();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // content box
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
        // The casts truncate the edges to whole pixels.
        labelLeft = (int) paddingLeft;
        labelRight = (int) measuredWidth - paddingRight;
        contentTop = (int) paddingTop;
        contentBottom = (int) measuredHeight - paddingBottom;
        // label width
        labelWidth = maxWidth(labels);
        // grid horizontal edges
        gridLeft = (int) (paddingLeft + labelWidth + gridMargin);
        gridRight = (int) (measuredWidth - paddingRight);
        // grid vertical edges
        if (CaptionPosition.BOTTOM.equals(captionPosition)) {
            gridTop = (int) (contentTop + paddingTop);
            gridBottom = (int) (contentBottom - captionTextSize - gridMargin);
        } else {
            gridTop = (int) (contentTop + captionTextSize + gridMargin);
            gridBottom = (int) (contentBottom - paddingBottom);
        }
        // grid size
        columnWidth = (gridRight - gridLeft) / 5F;
        // 7 value labels need 6 gaps. Example: a grid from 100 to 400 gives rowHeight = 50.
        rowHeight = (gridBottom - gridTop) / (7 - 1F);
        // calculate selector label baseline
        String label = labelForValue(1.f);
        // The height of "+18", the label for value 1, sets the selector label baseline.
        labelPaint.getTextBounds(label, 0, label.length(), textBounds);
        // This centres the label in the space above the grid. Example: gridTop 120 and text height
        // 41 give 60 + 20 = 80, because the int division drops the half.
        labelBaseline = gridTop / 2 + textBounds.height() / 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order matters, since later calls paint over earlier ones: selectors over the line,
        // the line over the grid and labels.
        super.onDraw(canvas);
        // draw captions

        drawCaptions(canvas);
        // draw grid

        drawGrid(canvas);
        // draw selector labels

        drawLabels(canvas);
        // draw line

        drawLine(canvas);
        // draw selectors

        drawSelectors(canvas);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action reports secondary fingers as POINTER_DOWN/POINTER_UP, with the
        // finger's index in getActionIndex.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return onPointerDown(event);
            case MotionEvent.ACTION_MOVE:
                return onPointerMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                return onPointerUp(event);
            case MotionEvent.ACTION_CANCEL:
                // CANCEL releases every held selector.
                for (EqualizerView$Selector selector : selectors) {
                    selector.setPointerId(-1);
                    selector.setPressed(false);
                }
                invalidate();
                return true;
            default:
                // Other actions are not consumed.
                return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean performClick() {
        // This always reports the click as handled.
        super.performClick();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Parcelable onSaveInstanceState() {

        final Parcelable superState = super.onSaveInstanceState();
        final Bundle bundle = new Bundle();
        // These keys must match the ones read in onRestoreInstanceState.
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
        bundle.putFloatArray("Bundle.Keys.EQUALIZER_VALUES", getEqualizerValues());
        return bundle;
    }

    /**
     * {@inheritDoc}
     */
    @Override

    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            // Restoring goes through setEqualizerValues, so the change listener fires during
            // restore.
            super.onRestoreInstanceState(bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE"));
            setEqualizerValues(bundle.getFloatArray("Bundle.Keys.EQUALIZER_VALUES"));
        } else {
            // Any state that is not a Bundle gets the empty base state and leaves the values as
            // they are.
            super.onRestoreInstanceState(View.BaseSavedState.EMPTY_STATE);
        }
    }

    /**
     * Handle touch down events, find and select selector to move
     *
     * @param event motion event
     * @return true if no more action is required
     */

    protected boolean onPointerDown(MotionEvent event) {
        // discard any queued animation
        cancelAnimation(valueAnimator);
        // let check which selector is touched
        int index = event.getActionIndex();
        // This guards against an action index outside the event's pointers.
        if (index >= event.getPointerCount()) {
            return false;
        }
        // get touched pointer id
        int pointerId = event.getPointerId(index);
        // enumerate touched selectors
        for (int i = 0; i < 5; i++) {
            EqualizerView$Selector selector = selectors[i];
            // The first selector whose pressed-radius circle contains the touch wins. Where hit
            // circles overlap on narrow columns, the lower index takes the touch.
            if (isTouchingSelector(event, selector, i)) {
                // hold touch pointer
                selector.setPointerId(pointerId);
                selector.setPressed(true);
                // notify listener
                if (selectorPressedListener != null) {
                    selectorPressedListener.onSelectorPressed(selector);
                }
                invalidate();
                return true;
            }
        }
        // Returning false on ACTION_DOWN means the view receives no further events for that
        // gesture.
        return false;
    }

    /**
     * Handle touch up events, release selectors grabbed by available pointers
     *
     * @param event motion event
     * @return true if no more action is required
     */

    protected boolean onPointerUp(MotionEvent event) {
        // lookup pointer that goes up
        int index = event.getActionIndex();
        if (index >= event.getPointerCount()) {
            return false;
        }
        boolean traversed = false;
        int pointerId = event.getPointerId(index);
        // release all selectors held by this pointer id
        for (EqualizerView$Selector selector : selectors) {
            int heldPointerId = selector.getPointerId();
            // Every selector held by the lifted pointer is released, and -1 marks it as free.
            if (pointerId == heldPointerId) {
                traversed = true;
                selector.setPointerId(-1);
                selector.setPressed(false);
            }
        }
        invalidate();
        // Returns true only if some selector was released.
        return traversed;
    }

    /**
     * Handle touch move events, adjust selector values as necessary
     *
     * @param event motion event
     * @return true if no more action is required
     */
    protected boolean onPointerMove(MotionEvent event) {
        boolean traversed = false;
        // lookup all available pointers
        for (int i = 0; i < event.getPointerCount(); i++) {
            // Move events carry all active pointers, so each one is matched against the selectors.
            int pointerId = event.getPointerId(i);
            // check which selector should be updated
            for (EqualizerView$Selector selector : selectors) {
                int heldPointerId = selector.getPointerId();
                if (pointerId != heldPointerId) {
                    continue;
                }
                // set new values for this pointer
                traversed = true;
                // The value is clamped to the grid, so it always lies in 0..1 as setValue
                // requires.
                float selectorValue = valueFromY(event.getY(i));
                // adjust use selector values
                selector.setValue(selectorValue);
                // notify listener
                if (equalizerValuesListener != null) {
                    // While dragging, only this per-selector callback fires, never
                    // onEqualizerValuesChanged.
                    equalizerValuesListener.onSelectorValueChanged(selector.getIndex(), selectorValue);
                }
                // One pointer drives at most one selector.
                break;
            }
        }
        // The whole view repaints even when no pointer matched.
        invalidate();
        return traversed;
    }

    /**
     * @param event    motion event
     * @param selector selector to be tested
     * @param index    position number
     * @return true if the pointer of the event hits the selector
     */
    protected boolean isTouchingSelector(MotionEvent event, EqualizerView$Selector selector, int index) {
        // This uses the action pointer, which is the finger that went down, not an arbitrary one.
        int pointerIndex = event.getActionIndex();
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        float sx = selectorX(selector, index);
        float sy = selectorY(selector, index);
        // Squared distances avoid the square root, and the test is strict. Example: a 50 px radius
        // with an offset of (30, 40) gives 2500, which is not below 2500, so it is a miss.
        return Math.pow(x - sx, 2) + Math.pow(y - sy, 2) < Math.pow(selectorShadowPressedRadius, 2);
    }

    /**
     * Draw grid square matrix of lines with configurable visibility
     *
     * @param canvas view canvas
     */
    protected void drawGrid(Canvas canvas) {
        // draw horizontals lines
        if (displayGridLine == GridDisplay.BOTH || displayGridLine == GridDisplay.X) {
            float left = gridLeft;
            float right = gridRight;
            // handle full length drawing
            if (fullLengthGridLine == FullLengthGridLine.X || fullLengthGridLine == FullLengthGridLine.BOTH) {
                right = measuredWidth;
                left = 0;
            }
            // draw
            for (int i = 0; i <= 6; i++) {
                // i runs 0..6 for the 7 lines. The last one lands on gridBottom.
                float y = gridTop + i * rowHeight;
                canvas.drawLine(left, y, right, y, gridPaint);
            }
        }
        // draw vertical lines
        if (displayGridLine == GridDisplay.BOTH || displayGridLine == GridDisplay.Y) {
            float top = gridTop;
            float bottom = gridBottom;
            // handle full length drawing
            if (fullLengthGridLine == FullLengthGridLine.Y || fullLengthGridLine == FullLengthGridLine.BOTH) {
                bottom = measuredHeight;
                top = 0;
            }
            // draw
            for (int i = 0; i <= 5; i++) {
                // 6 lines bound the 5 columns.
                float x = gridLeft + i * columnWidth;
                canvas.drawLine(x, top, x, bottom, gridPaint);
            }
        }
    }

    /**
     * Draw captions
     *
     * @param canvas view canvas
     */
    protected void drawCaptions(Canvas canvas) {
        if (CaptionPosition.TOP.equals(captionPosition)) {
            drawTopCaptions(canvas);
        } else if (CaptionPosition.BOTTOM.equals(captionPosition)) {
            drawBottomCaptions(canvas);
        }
    }

    /**
     * Draw captions above grid
     *
     * @param canvas view canvas
     */
    protected void drawTopCaptions(Canvas canvas) {
        // The baseline sits one text size below contentTop, so the glyph tops start near the top
        // padding.
        drawCaptionRow(canvas, contentTop + captionTextSize);
    }

    /**
     * Draw captions below grid
     *
     * @param canvas view canvas
     */
    protected void drawBottomCaptions(Canvas canvas) {
        // The baseline sits on contentBottom, so descenders reach into the bottom padding.
        drawCaptionRow(canvas, contentBottom);
    }

    /**
     * Draw caption row, helper method
     *
     * @param canvas    view canvas
     * @param baseleine text baseline
     */
    protected void drawCaptionRow(Canvas canvas, float baseleine) {
        for (int i = 0; i < captions.length; i++) {
            String caption = captions[i];
            // Each caption is centred in its column. Example: gridLeft 100, columnWidth 80 and
            // caption width 40 put caption 1 at 100 + 80 + 20 = 200.
            canvas.drawText(caption, gridLeft + i * columnWidth + (columnWidth - captionWidths[i]) / 2, baseleine, captionPaint);
        }
    }

    /**
     * Draw selector labels
     *
     * @param canvas view canvas
     */
    protected void drawLabels(Canvas canvas) {
        for (int i = 0; i <= 6; i++) {
            String label = labels[i];
            Rect bounds = labelBounds[i];
            // measure position
            float left = labelLeft + (labelWidth - bounds.width()) / 2;
            float y;
            if (!fullLengthGridLine.equals(FullLengthGridLine.X) && !fullLengthGridLine.equals(FullLengthGridLine.BOTH)) {
                // exactCenterY is negative, because bounds are measured from the baseline.
                // Subtracting it centres the text on its grid line.
                y = gridTop - bounds.exactCenterY() + i * rowHeight;
            } else {
                // With horizontal lines crossing the label column, the label sits just above its
                // line, lifted by half the grid width (int division) and the container padding.
                y = gridTop + i * rowHeight - gridWidth / 2 - containerPaddingY;
            }
            // draw container
            if (captionContainer) {
                left += containerPaddingX;
                // captionPaint briefly takes gridColor to fill the box. It is reset to
                // captionColor before the text is drawn.
                captionPaint.setColor(gridColor);
                // ascent is negative, so this lifts the box top above the baseline by the glyph
                // height, then by the padding.
                float labelTop = y + captionPaint.ascent() + captionPaint.descent() - containerPaddingY;
                float right = labelLeft + labelWidth + 2 * containerPaddingX;
                float bottom = y + containerPaddingY;
                canvas.drawRect(labelLeft, labelTop, right, bottom, captionPaint);
                captionPaint.setColor(captionColor);
            }
            canvas.drawText(label, left, y, captionPaint);
        }
    }

    /**
     * Draw selectors
     *
     * @param canvas view canvas
     */
    protected void drawSelectors(Canvas canvas) {
        for (int i = 0; i < 5; i++) {
            drawSelector(canvas, selectors[i], i);
        }
    }

    /**
     * Draw selector circle and dynamic values
     *
     * @param canvas   view canvas
     * @param selector selector information
     * @param index    position number, 0-4
     */
    protected void drawSelector(Canvas canvas, EqualizerView$Selector selector, int index) {
        float cx = selectorX(selector, index);
        float cy = selectorY(selector, index);
        float pressedFraction = selector.getPressedFraction();
        // A fraction of 0 means the selector is at rest: no value label, only the resting shadow.
        if (Float.compare(pressedFraction, 0) != 0) {
            // dynamic shadow size
            String text = labelOf(selector);
            float x = cx - labelPaint.measureText(text) / 2;
            // Math.max keeps the label from rising above labelBaseline when the selector is near
            // the top.
            float y = Math.max(labelBaseline, cy - selectorShadowPressedRadius - labelOffset);
            // The shadow grows with the press. Example: 17dp to 25dp at fraction 0.5 gives 21dp.
            // This local hides the field.
            float selectorShadowRadius = this.selectorShadowRadius + (selectorShadowPressedRadius - this.selectorShadowRadius) * pressedFraction;
            // draw label
            labelPaint.setAlpha((int) (pressedFraction * 255));
            canvas.drawText(text, x, y, labelPaint);
            canvas.drawCircle(cx, cy, selectorShadowRadius, selectorShadowPaint);
        } else {
            canvas.drawCircle(cx, cy, selectorShadowRadius, selectorShadowPaint);
        }
        // draw circle
        canvas.drawCircle(cx, cy, selectorRadius, selectorPaint);
    }

    /**
     * Draw line between selectors
     *
     * @param canvas view canvas
     */

    protected void drawLine(Canvas canvas) {
        if (LineStyle.QUADRATIC.equals(lineStyle)) {
            drawQuadraticLine(canvas);
        } else if (LineStyle.LINEAR.equals(lineStyle)) {
            drawLinearLine(canvas);
        } else {
            // Any style other than QUADRATIC or LINEAR throws during the draw pass.
            throw new IllegalArgumentException("Unsupported LineStyle " + lineStyle);
        }
    }

    /**
     * Draw elastic linear polyline path and layer
     *
     * @param canvas view canvas
     */
    protected void drawLinearLine(Canvas canvas) {
        // get paths
        linePath.reset();
        layerPath.reset();
        // set origin
        float px;
        float py;
        // SIDE starts at the left grid edge on row 3, the middle line (value 0.5). Otherwise the
        // line starts on gridBottom below the first selector.
        if (whereFinishLine == WhereFinishLine.SIDE) {
            px = gridLeft;
            py = gridTop + rowHeight * 3;
        } else {
            px = selectorX(selectors[0], 0);
            py = gridBottom;
        }
        // The layer starts at the bottom-left corner, so closing it fills the area under the line.
        layerPath.moveTo(gridLeft, gridBottom);
        layerPath.lineTo(px, py);
        linePath.moveTo(px, py);
        for (int i = 0; i < 5; i++) {
            final EqualizerView$Selector selector = selectors[i];
            px = selectorX(selector, i);
            py = selectorY(selector, i);
            layerPath.lineTo(px, py);
            linePath.lineTo(px, py);
        }
        // finish path
        if (whereFinishLine == WhereFinishLine.SIDE) {
            px = gridRight;
            py = gridTop + rowHeight * 3;
        } else {
            // 5 - 1 is the last selector index.
            px = selectorX(selectors[5 - 1], 5 - 1);
            py = gridBottom;
        }
        layerPath.lineTo(px, py);
        linePath.lineTo(px, py);
        // Returning to the bottom-right corner before closing keeps the fill under the line.
        layerPath.lineTo(gridRight, gridBottom);
        layerPath.close();
        // draw layer
        canvas.drawPath(layerPath, layerPaint);
        // draw outline
        canvas.drawPath(linePath, linePaint);
    }

    /**
     * Draw elastic path and layer
     *
     * @param canvas view canvas
     */
    protected void drawQuadraticLine(Canvas canvas) {
        // get paths
        linePath.reset();
        layerPath.reset();
        // set origin
        float previousX;
        float previousY;
        // Same start rule as the linear line.
        if (whereFinishLine == WhereFinishLine.SIDE) {
            previousX = gridLeft;
            previousY = gridTop + rowHeight * 3;
        } else {
            previousX = selectorX(selectors[0], 0);
            previousY = gridBottom;
        }
        // The layer starts at the bottom-left corner, so closing it fills the area under the
        // curve.
        layerPath.moveTo(gridLeft, gridBottom);
        layerPath.lineTo(previousX, previousY);
        linePath.moveTo(previousX, previousY);
        for (int i = 0; i < 5; i++) {
            final EqualizerView$Selector selector = selectors[i];
            float x = selectorX(selector, i);
            float y = selectorY(selector, i);
            // Both control points share the midpoint x, which gives a flat tangent at each point.
            // Example: from (100, 200) to (180, 120) the controls are (140, 200) and (140, 120).
            float x0 = (x + previousX) * 0.5f; // bezier control point early
            linePath.cubicTo(x0, previousY, x0, y, x, y);
            layerPath.cubicTo(x0, previousY, x0, y, x, y);
            previousX = x;
            previousY = y;
        }
        // apply finish
        float px;
        float py;
        if (whereFinishLine == WhereFinishLine.SIDE) {
            px = gridRight;
            py = gridTop + rowHeight * 3;
        } else {
            px = selectorX(selectors[5 - 1], 5 - 1);
            py = gridBottom;
        }
        // The closing segment uses the same midpoint rule toward the end point.
        float x = (previousX + px) * 0.5f;
        // smooth finish
        linePath.cubicTo(x, previousY, x, py, px, py);
        layerPath.cubicTo(x, previousY, x, py, px, py);
        layerPath.lineTo(gridRight, gridBottom);
        layerPath.close();
        // draw layer
        canvas.drawPath(layerPath, layerPaint);
        // draw outline
        canvas.drawPath(linePath, linePaint);
    }

    /**
     * Invalidate area specific to selector
     *
     * @param selector selector to be invalidated
     */
    protected void invalidateSelector(EqualizerView$Selector selector) {
        String text = labelOf(selector);
        int index = indexOf(selector);
        float cx = selectorX(selector, index);
        float cy = selectorY(selector, index);
        // The dirty rect is wide enough for the pressed shadow or half the label, whichever is
        // larger. Its top reaches the label above the shadow.
        int textWidth = (int) Math.max(selectorShadowPressedRadius, labelPaint.measureText(text) / 2);
        invalidate(
                (int) (cx - textWidth),
                (int) (cy - selectorShadowPressedRadius - labelOffset - labelPaint.getTextSize()),
                (int) (cx + textWidth),
                (int) (cy + selectorShadowPressedRadius)
        );
    }

    /**
     * Find max width in texts
     *
     * @param texts string array
     * @return max width
     */
    protected float maxWidth(String[] texts) {
        float width = 0;
        for (String text : texts) {
            // Widths use captionPaint, the paint the labels are drawn with. An empty array gives
            // 0.
            width = Math.max(width, captionPaint.measureText(text));
        }
        return width;
    }

    /**
     * Provide label for selector
     *
     * @param selector selector
     * @return label from label table
     */
    protected String labelOf(EqualizerView$Selector selector) {
        return labelForValue(selector.getValue());
    }

    /**
     * Provide label for value
     *
     * @param value value in 0..1 range
     * @return label from label table
     */
    protected String labelForValue(float value) {
        // Truncates toward zero. Example: 0.75 gives 27, which is "+9"; 1 gives 36, which is
        // "+18".
        int lookup = (int) (value * 36);
        return VALUE_LABELS[lookup];
    }

    /**
     * @param selector selector instance
     * @return index of selector in <code>selectors</code> array, or -1
     */
    protected int indexOf(EqualizerView$Selector selector) {
        for (int i = 0; i < selectors.length; i++) {
            if (selectors[i].equals(selector)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param selector selector instance
     * @return x position of selector
     */
    protected float selectorX(EqualizerView$Selector selector, int index) {
        // The selector argument is unused, since x depends only on the column. Example: gridLeft
        // 100, columnWidth 80 and index 2 give 300.
        return gridLeft + index * columnWidth + columnWidth / 2;
    }

    /**
     * @param selector selector instance
     * @return y position of selector
     */
    protected float selectorY(EqualizerView$Selector selector, int index) {
        // Value 1 maps to gridTop and 0 to gridBottom. Example: a grid from 100 to 400 with value
        // 0.25 gives 100 + 300 * 0.75 = 325.
        return gridTop + (gridBottom - gridTop) * (1 - selector.getValue());
    }

    /**
     * @param y vertical position
     * @return selector value in 0..1 range for the position, clamped to the grid
     */
    protected float valueFromY(float y) {
        // The clamp keeps the result within 0..1. This inverts selectorY: y = 325 on a grid from
        // 100 to 400 gives 75 / 300 = 0.25.
        y = Math.max(Math.min(y, gridBottom), gridTop);
        return (gridBottom - y) / (gridBottom - gridTop);
    }

    /**
     * Converts dp into px value
     *
     * @param metrics display metrics
     * @param dp      dp value
     * @return actual pixel size
     */
    protected static int dpToPx(DisplayMetrics metrics, float dp) {
        // Truncates toward zero. Example: 12dp at density 2.625 gives 31.5, which becomes 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Obtain string from resources or default
     *
     * @param array        resource array
     * @param resourceId   string resource id
     * @param defaultValue default string value
     * @return string value
     */
    protected static String getStringOrDefault(TypedArray array, int resourceId, String defaultValue) {
        final String localeDependent = array.getString(resourceId);
        // getString returns null when the attribute is absent.
        return localeDependent != null ? localeDependent : defaultValue;
    }

    /**
     * Cancel animation when currently in progress
     *
     * @param animator animator instance to be cancelled
     */
    protected static void cancelAnimation(com.b.a.a_2 animator) {
        // valueAnimator stays null until the first animated value change.
        if (animator != null && animator.c()) {
            animator.b();
        }
    }

    /**
     * Set caption color
     *
     * @param captionColor caption color value
     */
    @SuppressWarnings("unused")
    public void setCaptionColor(int captionColor) {
        this.captionColor = captionColor;
        // drawLabels restores captionPaint from the field, so the field and the paint must stay in
        // sync. The change shows on the next draw.
        captionPaint.setColor(this.captionColor);
    }

    /**
     * Set selector color
     *
     * @param selectorColor selector color value
     */
    @SuppressWarnings("unused")
    public void setSelectorColor(int selectorColor) {
        this.selectorColor = selectorColor;
        selectorPaint.setColor(this.selectorColor);
    }

    /**
     * Set grid line color
     *
     * @param gridColor grid line color value
     */
    @SuppressWarnings("unused")
    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
        gridPaint.setColor(this.gridColor);
    }

    /**
     * Set line color
     *
     * @param lineColor line color value
     */
    @SuppressWarnings("unused")
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(this.lineColor);
    }

    /**
     * Set selector shadow color
     *
     * @param selectorShadowColor shadow color value
     */
    @SuppressWarnings("unused")
    public void setSelectorShadowColor(int selectorShadowColor) {
        this.selectorShadowColor = selectorShadowColor;
        selectorShadowPaint.setColor(this.selectorShadowColor);
    }

    /**
     * Set label color
     *
     * @param selectorLabelColor selector label color
     */
    @SuppressWarnings("unused")
    public void setSelectorLabelColor(int selectorLabelColor) {
        this.selectorLabelColor = selectorLabelColor;
        labelPaint.setColor(this.selectorLabelColor);
    }

    /**
     * Set layer color
     *
     * @param layerColor layerColor color value
     */
    @SuppressWarnings("unused")
    public void setLayerColor(int layerColor) {
        this.layerColor = layerColor;
        layerPaint.setColor(this.layerColor);
    }

    /**
     * Set selector pressed listener
     *
     * @param selectorPressedListener selectorPressedListener
     */
    @SuppressWarnings("unused")
    public void setOnSelectorPressedListener(OnSelectorPressedListener selectorPressedListener) {
        this.selectorPressedListener = selectorPressedListener;
    }

    /**
     * Set listener for selector values changed with touches
     *
     * @param equalizerValuesListener equalizerValuesListener
     */
    @SuppressWarnings("unused")
    public void setOnEqualizerValuesChangeListener(OnEqualizerValuesChangeListener equalizerValuesListener) {
        this.equalizerValuesListener = equalizerValuesListener;
    }

}

/*
 * Draws and drives a seven-band equalizer: each band is a vertical fader (track, filled progress
 * bar, tick marks and a handle bitmap) over a shared dB scale on the left and a row of frequency
 * captions above or below the bars. onMeasure turns padding, caption height and label widths into
 * the bar area, and every drawing and hit-testing method reads those fields. Touches bind a
 * Selector to a pointer id on down, move its 0..1 value from the pointer's y on move, and unbind
 * it on up or cancel. Values can also be set directly or animated. Listeners hear of value
 * changes, and the values are saved into and restored from a Bundle.
 */
package com.belberio.equalizerplus.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import android.support.v4.view.GestureDetectorCompat;
import com.belberio.equalizerplusforandroidpro.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;

/**
 * The view is its own gesture listener so the GestureDetectorCompat built in init can call back
 * into it; of these callbacks only onDoubleTap does any work.
 */
public class EqualizerView extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    /**
     * Sizes the caption arrays and bounds the drawing and hit-test loops; the selectors array
     * built in init holds this many entries.
     */
    protected static final int NUMBER_OF_SELECTOR = 7;

    private static final int DEFAULT_CAPTION_COLOR = Color.parseColor("#3C000000");
    private static final int DEFAULT_SHADOW_COLOR = Color.parseColor("#88FFFFFF");
    private static final int DEFAULT_TRACK_COLOR = Color.parseColor("#78121115");
    private static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#f3cc88");
    private static final int DEFAULT_TICK_COLOR = Color.parseColor("#50121115");

    /**
     * Holds 37 display strings, indexed by formatValue as value * 36, so a value of 0..1 covers
     * -18 through +18.
     */
    private static final String[] LABELS = new String[37];

    static {
        // Fills indexes 0..18 with "-18" up to "0"; index 18 is the centre value 0.5.
        for (int n = -18, i = 0; i <= 18; i++, n++) {
            LABELS[i] = String.valueOf(n);
        }
        // Fills indexes 19..36 with "+1" up to "+18", so the top value 1.0 reads "+18".
        for (int n = 1, i = 19; i <= 36; i++, n++) {
            LABELS[i] = "+" + n;
        }
    }

    /**
     * The numbers match the integer eqv_labelPosition XML attribute: 0 puts captions above the
     * bars, 1 below.
     */
    protected enum LabelPosition {
        TOP(0),
        BOTTOM(1);

        /**
         * Value number.
         */
        protected int value;

        /**
         * Define equalizer label position
         *
         * @param value number
         */
        LabelPosition(int value) {
            this.value = value;
        }

        /**
         * Return an instance of LabelPosition for given value.
         *
         * @param value number
         * @return LabelPosition instance if found
         */
        public static LabelPosition fromValue(int value) {
            // Scans the constants in order and returns the first whose number matches.
            for (LabelPosition labelPosition : LabelPosition.values()) {
                if (labelPosition.value == value) {
                    return labelPosition;
                }
            }
            // Any number other than 0 or 1 ends up here, so a bad XML value makes readAttributes,
            // and with it view construction, throw.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Listener for selector pressed event.
     */
    public interface OnSelectorPressedListener {
        /**
         * Notify on selector pressed.
         *
         * @param selector EqualizerView.Selector
         */
        void onSelectorPressed(Selector selector);
    }

    /**
     * Listener for equalizer values change event.
     */
    public interface OnEqualizerValuesChangeListener {
        /**
         * Notify on selector value changed.
         *
         * @param index value index
         * @param value value
         */
        void onSelectorValueChanged(short index, float value);

        /**
         * Notify on equalizer preset changed.
         *
         * @param values values
         */
        void onEqualizerValuesChanged(float[] values);
    }

    /**
     * Equalizer band selector.
     */
    public static class Selector {

        /**
         * Pressed animator.
         */
        protected ObjectAnimator pressedAnimator;
        /**
         * Index.
         */
        protected final short index;
        /**
         * Selector's value.
         */
        protected float value;
        /**
         * Is pressed.
         */
        protected boolean pressed;
        /**
         * Pressed animation fraction.
         */
        protected float pressedFraction;
        /**
         * Pointer id.
         */
        protected int pointerId;
        /**
         * Equalizer view instance.
         */
        protected EqualizerView owner;

        /**
         * Selector constructor.
         * Hide private constructor for abstraction.
         *
         * @param owner equalizer view
         */
        @SuppressLint("NewApi")
        protected Selector(EqualizerView owner, short index) {
            // A pointer id of -1 means the selector is not bound to any finger; onPointerMove and
            // onPointerUp compare against this id.
            this.owner = owner;
            pointerId = -1;
            // The animator finds setPressedFraction by the property name "pressedFraction"; its
            // real start and end values are set each time in animatePressedFraction.
            pressedAnimator = ObjectAnimator.ofFloat(this, "pressedFraction", 0f);
            this.index = index;
        }

        /**
         * Animate the pressed fraction toward the current pressed state.
         */
        protected void animatePressedFraction() {
            // Cancelling first and starting from the current fraction lets a quick release reverse
            // smoothly; for example, a release at 0.4 animates 0.4 back to 0 instead of jumping.
            pressedAnimator.cancel();

            if (pressed) {
                pressedAnimator.setFloatValues(pressedFraction, 1f);
            } else {
                pressedAnimator.setFloatValues(pressedFraction, 0f);
            }

            pressedAnimator.start();
        }

        /**
         * Getter.
         *
         * @return selector index
         */
        public short getIndex() {
            return this.index;
        }

        /**
         * Getter
         *
         * @return pointerId
         */
        public int getPointerId() {
            return pointerId;
        }

        /**
         * Getter
         *
         * @return pressed fraction
         */
        public float getPressedFraction() {
            return pressedFraction;
        }

        /**
         * Getter.
         *
         * @return selector value
         */
        public float getValue() {
            return value;
        }

        /**
         * Setter
         *
         * @param pressed pressed
         */
        public void setPressed(boolean pressed) {
            // Every change of the pressed flag starts an animation toward 1 (pressed) or 0
            // (released); drawSelector reads the fraction.
            this.pressed = pressed;
            animatePressedFraction();
        }

        /**
         * Setter.
         *
         * @param pointerId pointer id
         */
        public void setPointerId(int pointerId) {
            this.pointerId = pointerId;
        }

        /**
         * Setter
         *
         * @param value selector value between 0 and 1
         */
        public void setValue(float value) {
            // Drag input cannot reach this check because valueFromY clamps first, but arrays given
            // to setEqualizerValues or restored from state are passed straight through and throw
            // if any entry lies outside 0..1.
            if (value < 0f || value > 1f) {
                throw new IllegalArgumentException("Required value between 0 and 1, found " + value);
            }
            this.value = value;
        }

        /**
         * Setter, used by the pressed animation.
         *
         * @param pressedFraction fraction
         */
        public void setPressedFraction(float pressedFraction) {
            this.pressedFraction = pressedFraction;
            // Each animation frame redraws only the area this selector and its value label cover,
            // as computed by invalidateSelector.
            owner.invalidateSelector(this);
        }
    }

    /**
     * List of selectors to display.
     */
    protected Selector[] selectors;
    /**
     * View content bounds.
     */
    protected float topEdge, rightEdge, bottomEdge, leftEdge;
    /**
     * Base padding in pixel.
     */
    protected float basePadding = 0;
    /**
     * Padding in pixel.
     */
    protected float paddingTop, paddingRight, paddingBottom, paddingLeft;
    /**
     * View width & height in pixel.
     */
    protected float viewHeight, viewWidth;
    /**
     * Equalizer bars view bounds.
     */
    protected float barsTop, barsRight, barsBottom, barsLeft;
    /**
     * Equalizer scale labels width.
     */
    protected float labelWidth;
    /**
     * Labels measured widths correspond to the given equalizer captionLabels
     *
     */
    protected float[] captionWidths = new float[NUMBER_OF_SELECTOR];
    /**
     * Label text paint.
     */
    protected Paint labelPaint;
    /**
     * Caption text paint.
     */
    protected Paint captionPaint;
    /**
     * Selectors text paint.
     */
    protected Paint selectorPaint;
    /**
     * Selectors shadow paint.
     */
    protected Paint shadowPaint;
    /**
     * Equalizer preset selector captionLabels.
     */
    protected String[] captionLabels = new String[NUMBER_OF_SELECTOR];
    /**
     * Pregenerated labels text to display.
     */
    protected String[] scaleLabels = new String[]{"+18", "+12", "+6", "0", "-6", "-12", "-18"};
    /**
     * Space between labels in pixel.
     */
    protected float labelGap;
    /**
     * Height of caption.
     */
    protected float captionTextHeight;
    /**
     * Space between bars.
     */
    protected float barSpacing;
    /**
     * Space between ticks.
     */
    protected float tickSpacing;
    /**
     * Vertical position of top label.
     */
    protected float topLabelY;
    /**
     * Reusable array of Rect for computing captionLabels bounds.
     */
    protected Rect[] labelBounds = new Rect[7];
    /**
     * Reusable Rect for measuring strings.
     */
    protected Rect textBounds;
    /**
     * Gesture detector.
     */
    private GestureDetectorCompat gestureDetector;
    /**
     * Value animator.
     */
    protected ObjectAnimator valueAnimator;
    /**
     * Position of labels controls.
     */
    protected LabelPosition labelPosition;
    /**
     * Selector color.
     */
    protected int selectorColor;
    /**
     * Selector shadow radius.
     */
    protected int shadowRadius;
    /**
     * Selector shadow color.
     */
    protected int shadowColor;
    /**
     * Selector radius.
     */
    protected int selectorRadius;
    /**
     * Selector invisible radius to catch the touch event.
     */
    protected int touchRadius;
    /**
     * Selector label color.
     */
    protected int labelColor;
    /**
     * Selector label text size.
     */
    protected int labelTextSize;
    /**
     * Distance between selector value labels and top of circle
     */
    protected int labelMargin;
    /**
     * Equalizer caption color.
     */
    protected int captionColor;
    /**
     * Equalizer caption text size.
     */
    protected int captionTextSize;
    /**
     * Selector pressed listener.
     */
    protected OnSelectorPressedListener onSelectorPressedListener;
    /**
     * Equalizer values change listener.
     */
    protected OnEqualizerValuesChangeListener onEqualizerValuesChangeListener;

    /**
     * Fills the full-height rounded track drawn behind each band.
     */
    private Paint trackPaint;

    private int trackColor;
    /**
     * Length of the seven long ticks drawn on both sides of each band; shortTickLength is always
     * half of it.
     */
    private float tickLength;
    private float shortTickLength;

    private float tickStrokeWidth;
    private Paint tickPaint;
    private int tickColor;
    private Paint progressPaint;
    private int progressColor;
    /**
     * Width of the track; the progress bar is progressWidth wide and is centred inside it.
     */
    private float selectorWidth;
    private float selectorCornerRadius;
    private float progressWidth;
    private float progressCornerRadius;
    /**
     * Distance the track extends above barsTop and below barsBottom, and the gap between the
     * progress bar's edge and the tick marks.
     */
    private float selectorInset;
    /**
     * Reused for every rounded rectangle in drawSelector so drawing allocates no RectF.
     */
    private RectF selectorRect;
    /**
     * Handle image drawn centred on each selector's current position.
     */
    private Bitmap faderBitmap;
    /**
     * Smallest side margin, 3dp, the handle image must keep within its column before drawSelector
     * squeezes it.
     */
    private float faderInset;
    /**
     * Source Rect to draw the fader bitmap.
     */
    private Rect bitmapSrcRect = new Rect();
    /**
     * Destination Rect to draw the fader bitmap.
     */
    private RectF bitmapDstRect = new RectF();

    /**
     * Equalizer view constructor.
     *
     * @param context equalizer view context
     * @param attrs   equalizer view attributes
     */
    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init reads the XML attributes and builds the paints and selectors before the view is
        // measured or drawn.
        init(context, attrs);
    }

    /**
     * Cancel the given animator if it is running.
     *
     * @param animator animator
     */
    protected static void cancelAnimator(Animator animator) {
        // The null check lets onPointerDown call this before any animated update has created
        // valueAnimator.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * @param metrics display metrics
     * @param dp      dp
     * @return dp to pixel
     */
    protected static int dpToPx(DisplayMetrics metrics, float dp) {
        // The pixel result is truncated to an int; for example 16dp at density 1.5 gives 24, and
        // 1dp at density 0.75 gives 0.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * @param a            attributes
     * @param attributeId  attribute id
     * @param defaultValue default value
     * @return attribute's string value
     */
    protected static String getStringOrDefault(TypedArray a, int attributeId, String defaultValue) {
        // getString returns null when the attribute is absent, which triggers the default.
        String string = a.getString(attributeId);
        return string != null ? string : defaultValue;
    }

    /**
     * Draw caption
     *
     * @param canvas canvas
     */
    protected void drawCaption(Canvas canvas) {
        if (LabelPosition.TOP.equals(labelPosition)) {
            drawTopCaption(canvas);
        } else if (LabelPosition.BOTTOM.equals(labelPosition)) {
            drawBottomCaption(canvas);
        }
    }

    /**
     * Draw bottom captionLabels.
     *
     * @param canvas canvas
     */
    protected void drawBottomCaption(Canvas canvas) {
        // The caption baseline sits on the bottom content edge, so glyph descenders may reach into
        // the bottom padding.
        drawCaptionRow(canvas, bottomEdge);
    }

    /**
     * Draw top captionLabels.
     *
     * @param canvas canvas
     */
    protected void drawTopCaption(Canvas canvas) {
        // The caption baseline sits one text-size below the top content edge, so the captions fill
        // the band reserved for them in onMeasure.
        drawCaptionRow(canvas, topEdge + captionTextHeight);
    }

    /**
     * @param canvas canvas
     * @param y      y
     */
    protected void drawCaptionRow(Canvas canvas, float y) {
        for (int i = 0; i < NUMBER_OF_SELECTOR; i++) {
            String text = captionLabels[i];
            // Centres each caption in its column; for example with barSpacing 100 and a caption 30
            // wide, column 2 draws at barsLeft + 200 + 35.
            canvas.drawText(text, barsLeft + i * barSpacing + (barSpacing - captionWidths[i]) / 2, y, captionPaint);
        }
    }

    /**
     * @param canvas canvas
     */
    protected void drawScale(Canvas canvas) {
        // One scale label for each of the seven long tick rows, "+18" at the top down to "-18" at
        // the bottom.
        for (int i = 0; i <= 6; i++) {
            String text = scaleLabels[i];
            Rect bounds = labelBounds[i];
            // exactCenterY of the text bounds is negative for glyphs above the baseline, so
            // subtracting it centres the text on the tick row; bounds from -20 to 0 give a
            // baseline 10 px below the tick.
            canvas.drawText(text,
                    leftEdge + (labelWidth - bounds.width()) / 2,
                    barsTop - bounds.exactCenterY() + i * tickSpacing,
                    captionPaint);
        }
    }

    /**
     * Returns current equalizer values.
     *
     * @return equalizer values
     */
    public float[] getEqualizerValues() {
        // A new array in selector order is built on each call, so callers may keep or change it
        // without affecting the view.
        float[] values = new float[selectors.length];

        for (int i = 0; i < values.length; i++) {
            values[i] = selectors[i].getValue();
        }

        return values;
    }

    /**
     * @param canvas   canvas
     * @param selector selector
     * @param i        selector index
     */
    protected void drawSelector(Canvas canvas, Selector selector, int i) {
        // x comes from the column index, y from the value; value 1 puts the handle at barsTop and
        // 0 at barsBottom.
        float x = getSelectorX(selector, i);
        float y = getSelectorY(selector, i);

        float pressedFraction = selector.getPressedFraction();

        // The track has the same height for every band, reaching selectorInset beyond both ends of
        // the bar area.
        selectorRect.set(
                x - selectorWidth / 2,
                barsTop - selectorInset,
                x + selectorWidth / 2,
                barsBottom + selectorInset);

        canvas.drawRoundRect(selectorRect, selectorCornerRadius, selectorCornerRadius, trackPaint);

        // The progress bar runs from the handle down to the track bottom, raised by half the width
        // difference so it keeps the same margin as on its sides; widths 16 and 12 raise it by 2
        // px.
        selectorRect.set(
                x - progressWidth / 2,
                y,
                x + progressWidth / 2,
                barsBottom + selectorInset - (selectorWidth - progressWidth) / 2);

        canvas.drawRoundRect(selectorRect, progressCornerRadius, progressCornerRadius, progressPaint);

        // Seven long ticks line up with the scale labels; six short ticks sit halfway between
        // them, on both sides of the progress bar.
        for (int j = 0; j <= 6; j++) {
            float dy = barsTop + tickSpacing * j;
            canvas.drawLine(x - progressWidth / 2 - selectorInset - tickLength, dy, x - progressWidth / 2 - selectorInset, dy, tickPaint);
            canvas.drawLine(x + progressWidth / 2 + selectorInset, dy, x + progressWidth / 2 + selectorInset + tickLength, dy, tickPaint);

            if (j < 6) {
                dy += tickSpacing / 2;
                canvas.drawLine(x - progressWidth / 2 - selectorInset - shortTickLength, dy, x - progressWidth / 2 - selectorInset, dy, tickPaint);
                canvas.drawLine(x + progressWidth / 2 + selectorInset, dy, x + progressWidth / 2 + selectorInset + shortTickLength, dy, tickPaint);
            }
        }

        // A non-zero fraction means the selector is pressed or still animating its release, so the
        // value label fades in and the shadow circle grows.
        if (Float.compare(pressedFraction, 0f) != 0) {
            String text = formatSelectorLabel(selector);
            float textWidth = labelPaint.measureText(text);
            float textX = x - textWidth / 2;
            // The label floats touchRadius plus labelMargin above the handle but is never drawn
            // higher than the baseline topLabelY set in onMeasure.
            float textY = Math.max(topLabelY, y - touchRadius - labelMargin);
            // The shadow radius grows from selectorRadius to touchRadius; with 17 and 25 px and a
            // fraction of 0.5 it is 21 px.
            float circleRadius = selectorRadius + (touchRadius - selectorRadius) * pressedFraction;
            // Label opacity follows the fraction; 0.5 gives alpha 127.
            labelPaint.setAlpha((int)(255f * pressedFraction));
            canvas.drawText(text, textX, textY, labelPaint);
            canvas.drawCircle(x, y, circleRadius, shadowPaint);
        } else {
            canvas.drawCircle(x, y, selectorRadius, shadowPaint);
        }

        if (null != this.faderBitmap) {
            // The column width is the measured width divided by 8 in integer math; if half the
            // space left beside the image is below faderInset, the image is squeezed by the
            // shortfall on each side. Width 800 gives 100, and an image 96 wide leaves 2 per side,
            // so with an inset of 3 it draws 94 wide.
            if ((getMeasuredWidth() / 8 - faderBitmap.getWidth()) / 2 < faderInset) {
                float slide = faderInset - (getMeasuredWidth() / 8 - faderBitmap.getWidth()) / 2;
                bitmapDstRect.set(
                        x - faderBitmap.getWidth() / 2 + slide,
                        y - faderBitmap.getHeight() / 2,
                        x + faderBitmap.getWidth() / 2 - slide,
                        y + faderBitmap.getHeight() / 2);

                canvas.drawBitmap(faderBitmap, bitmapSrcRect, bitmapDstRect, null);
            } else {
                // When there is room, the image is drawn at its natural size, centred on the
                // handle point.
                canvas.drawBitmap(
                        faderBitmap,
                        x - faderBitmap.getWidth() / 2,
                        y - faderBitmap.getHeight() / 2,
                        null);
            }
        }
    }

    /**
     * Draw selectors
     *
     * @param canvas canvas
     */
    protected void drawSelectors(Canvas canvas) {
        // Selectors are drawn in index order, left to right, so a later band's bitmap lies over an
        // earlier band's label where they overlap.
        for (int i = 0; i < NUMBER_OF_SELECTOR; i++) {
            drawSelector(canvas, selectors[i], i);
        }
    }

    /**
     * Read XML attributes from given context.
     *
     * @param context context
     * @param attrs   attrs
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        // Two arrays are read: the view's own styleable, and the five standard padding attributes,
        // whose indexes 0..4 in p follow the order of the int array below.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.EqualizerView,
                0, 0);
        TypedArray p = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.padding,
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingRight,
                android.R.attr.paddingBottom
        });

        // The finally block recycles both TypedArrays even when fromValue throws for a bad label
        // position.
        try {
            captionColor = a.getColor(R.styleable.EqualizerView_eqv_captionColor, DEFAULT_CAPTION_COLOR);
            captionTextSize = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_captionTextSize, dpToPx(metrics, 12));
            // Frequency captions fall back to the shown defaults when the layout leaves them
            // unset.
            captionLabels[0] = getStringOrDefault(a, R.styleable.EqualizerView_eqv_captionBand1, "50");
            captionLabels[1] = getStringOrDefault(a, R.styleable.EqualizerView_eqv_captionBand2, "150");
            captionLabels[2] = getStringOrDefault(a, R.styleable.EqualizerView_eqv_captionBand3, "400");
            captionLabels[3] = getStringOrDefault(a, R.styleable.EqualizerView_eqv_captionBand4, "1K");
            captionLabels[4] = getStringOrDefault(a, R.styleable.EqualizerView_eqv_captionBand5, "2K");
            captionLabels[5] = getStringOrDefault(a, R.styleable.EqualizerView_eqv_captionBand5, "6K");
            captionLabels[6] = getStringOrDefault(a, R.styleable.EqualizerView_eqv_captionBand5, "12K");
            labelPosition = LabelPosition.fromValue(a.getInt(R.styleable.EqualizerView_eqv_labelPosition, 0));

            selectorColor = a.getColor(R.styleable.EqualizerView_eqv_selectorColor, Color.WHITE);
            shadowRadius = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_shadowRadius, dpToPx(metrics, 7));
            shadowColor = a.getColor(R.styleable.EqualizerView_eqv_shadowColor, DEFAULT_SHADOW_COLOR);
            selectorRadius = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_selectorRadius, dpToPx(metrics, 17));
            touchRadius = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_touchRadius, dpToPx(metrics, 25));
            labelColor = a.getColor(R.styleable.EqualizerView_eqv_labelColor, Color.WHITE);
            labelTextSize = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_labelTextSize, dpToPx(metrics, 34));
            // The gap between the value label and the handle is a fixed 20dp and cannot be set
            // from XML.
            labelMargin = dpToPx(metrics, 20);

            labelGap = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_labelGap, dpToPx(metrics, 16));

            // The general padding defaults to 16dp, and each side falls back to it;
            // android:padding 8dp with paddingTop 4dp gives 4dp at the top and 8dp on the other
            // three sides.
            basePadding = p.getDimensionPixelSize(
                    0,
                    dpToPx(metrics, 16));
            paddingLeft = p.getDimensionPixelSize(
                    1,
                    (int)basePadding);
            paddingTop = p.getDimensionPixelSize(
                    2,
                    (int)basePadding);
            paddingRight = p.getDimensionPixelSize(
                    3,
                    (int)basePadding);
            paddingBottom = p.getDimensionPixelSize(
                    4,
                    (int)basePadding);

            selectorWidth = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_selectorWidth, dpToPx(metrics, 16));
            selectorCornerRadius = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_selectorCornerRadius, dpToPx(metrics, 4));
            trackColor = a.getColor(R.styleable.EqualizerView_eqv_trackColor, DEFAULT_TRACK_COLOR);
            progressWidth = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_progressWidth, dpToPx(metrics, 12));
            progressCornerRadius = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_progressCornerRadius, dpToPx(metrics, 4));
            progressColor = a.getColor(R.styleable.EqualizerView_eqv_progressColor, DEFAULT_PROGRESS_COLOR);
            tickStrokeWidth = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_tickStrokeWidth, dpToPx(metrics, 1));
            tickLength = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_tickLength, dpToPx(metrics, 10));
            // Short ticks are derived here rather than read from XML, so they always stay half the
            // long tick length.
            shortTickLength = tickLength * 0.5f;
            selectorInset = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_selectorInset, dpToPx(metrics, 4));
            tickColor = a.getColor(R.styleable.EqualizerView_eqv_tickColor, DEFAULT_TICK_COLOR);
        } finally {
            a.recycle();
            p.recycle();
        }
    }

    /**
     * @param captions captions
     * @return max text width
     */
    protected float maxTextWidth(String[] captions) {
        // Starts at 0, so an empty array yields a width of 0.
        float maxWidth = 0;

        for (String caption : captions) {
            // Measured with captionPaint, the same paint drawScale uses for these strings.
            maxWidth = Math.max(maxWidth, captionPaint.measureText(caption));
        }

        return maxWidth;
    }

    /**
     * Returns index corresponding to the given selector.
     *
     * @param selector selector
     * @return index corresponding to the given selector
     */
    protected int indexOf(Selector selector) {
        // Selector does not override equals, so this matches by identity; -1 means the selector is
        // not in this view.
        for (int i = 0; i < selectors.length; i++) {
            if (selectors[i].equals(selector)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns displayable string for the given values.
     *
     * @param value value
     * @return displayable string
     */
    protected String formatValue(float value) {
        // Truncates value * 36 to an index into LABELS; 0.5 gives 18 ("0"), 0.25 gives 9 ("-9")
        // and 1.0 gives 36 ("+18").
        return LABELS[(int)(value * 36)];
    }

    /**
     * Returns string to display for the given selector.
     *
     * @param selector selector
     * @return String to display
     */
    protected String formatSelectorLabel(Selector selector) {
        return formatValue(selector.getValue());
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent e1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent e1, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // The band is chosen by x alone, so a double tap anywhere in a column resets that band,
        // not only on its handle.
        int i = getSelectorIndexAt(event);
        if (i >= 0 && i <= NUMBER_OF_SELECTOR) {
            Selector selector = selectors[i];

            // Resets the band to the centre value, labelled "0", and reports it like a single drag
            // step rather than a preset change.
            selector.setValue(0.5f);

            if (onEqualizerValuesChangeListener != null) {
                onEqualizerValuesChangeListener.onSelectorValueChanged(selector.getIndex(), 0.5f);
            }
            invalidate();
        }
        // Returning false leaves the gesture detector's other callbacks unaffected.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Captions and scale come first and selectors last, so handles and value labels lie on
        // top.
        drawCaption(canvas);
        drawScale(canvas);
        drawSelectors(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every layout value used by drawing and hit-testing is recomputed here, so the geometry
        // follows each new measurement.
        viewHeight = getMeasuredHeight();

        viewWidth = getMeasuredWidth();
        // The int casts drop fractional pixels so edges land on whole pixels.
        leftEdge = (int) paddingLeft;
        rightEdge = (int) viewWidth - paddingRight;
        topEdge = (int) paddingTop;
        bottomEdge = (int) viewHeight - paddingBottom;
        // The scale column is as wide as the widest scale label, and the bars start labelGap to
        // its right.
        labelWidth = maxTextWidth(scaleLabels);
        barsLeft = (int) (leftEdge + labelWidth + labelGap);
        barsRight = (int) (viewWidth - paddingRight);

        // With bottom captions, the bar area starts paddingTop below the top content edge and ends
        // above the caption row and labelGap; with top captions, it starts below the caption row
        // and labelGap and ends paddingBottom above the bottom content edge.
        if (LabelPosition.BOTTOM.equals(labelPosition)) {
            barsTop = (int) (topEdge + paddingTop);
            barsBottom = (int) (bottomEdge - captionTextHeight - labelGap);
        } else {
            barsTop = (int) (topEdge + captionTextHeight + labelGap);
            barsBottom = (int) (bottomEdge - paddingBottom);
        }

        // Example: barsLeft 62 and barsRight 784 give a column width of about 103.1 px; the bar
        // height split by 6 gives seven evenly spaced tick rows.
        barSpacing = (barsRight - barsLeft) / 7;
        tickSpacing = (barsBottom - barsTop) / 6;

        // Compute selector top label center
        String text = formatValue(1f);
        // Measures the tallest value label, "+18", with the label paint used for value labels.
        labelPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The baseline centres that label in the space above the bars; barsTop 100 and a text
        // height 40 give 70.
        topLabelY = barsTop / 2 + (textBounds.height() / 2);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            // The bundle comes from onSaveInstanceState; setEqualizerValues also tells the values
            // listener about the restored preset.
            Bundle bundle = (Bundle)state;
            super.onRestoreInstanceState(bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE"));
            setEqualizerValues(bundle.getFloatArray("Bundle.Keys.EQUALIZER_VALUES"));
        } else {
            // Any other state type is treated as empty, and the equalizer keeps its current
            // values.
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the superclass state and the seven values in one Bundle under the same keys
        // onRestoreInstanceState reads.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
        bundle.putFloatArray("Bundle.Keys.EQUALIZER_VALUES", getEqualizerValues());
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event before the drag handling, so double taps are
        // recognised while selectors are also dragged.
        gestureDetector.onTouchEvent(event);

        boolean actionHandled = false;
        // A first or additional finger going down binds a selector, movement updates bound
        // selectors, and a finger lifting releases its selector.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                actionHandled = onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                actionHandled = onPointerMove(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                actionHandled = onPointerDown(event);
                break;
            // Cancel releases every held selector, so none stays pressed or bound to a pointer id.
            case MotionEvent.ACTION_CANCEL:
                for (Selector selector : selectors) {
                    selector.setPointerId(-1);
                    selector.setPressed(false);
                }
                invalidate();
                actionHandled = true;
                break;
            case MotionEvent.ACTION_UP:
                actionHandled = onPointerUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                actionHandled = onPointerUp(event);
                break;
        }

        // Also claiming events that fall in a band's column keeps the touch stream coming to this
        // view even when no handle was hit, so the detector can see a double tap.
        return actionHandled || (getSelectorIndexAt(event) != -1);
    }

    /**
     * Getter.
     *
     * @param selector selector
     * @param i        selector index
     * @return selector center x
     */
    protected float getSelectorX(Selector selector, int i) {
        // Centre of column i; for example barsLeft 62 and spacing 100 put column 2 at 312.
        return barsLeft + i * barSpacing + barSpacing / 2;
    }

    @Override
    public boolean performClick() {
        // Runs the superclass click handling and always reports the click as handled.
        super.performClick();
        return true;
    }

    /**
     * Getter.
     *
     * @param selector selector
     * @param i        selector index
     * @return selector center y
     */
    protected float getSelectorY(Selector selector, int i) {
        // Maps a value to a y position; barsTop 100, barsBottom 700 and value 0.75 give 250.
        return barsTop + (barsBottom - barsTop) * (1f - selector.getValue());
    }

    /**
     * @param event event
     * @return index of selector below touch point, -1 if none
     */
    private int getSelectorIndexAt(MotionEvent event) {
        // Uses the pointer that caused the event; for move events the action index is 0.
        float x = event.getX(event.getActionIndex());

        for (int i = 0; i < NUMBER_OF_SELECTOR; i++) {
            float sx = getSelectorX(selectors[i], i);
            // Strict bounds on both sides; the first column whose centre is within touchRadius
            // wins, so when columns lie closer than the radius, the lower index takes the shared
            // area.
            if ((x > sx - touchRadius) && (x < sx + touchRadius)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * On pointer down.
     *
     * @param event event
     * @return true if listened
     */
    protected boolean onPointerDown(MotionEvent event) {
        // Stops any running animation to a preset so its later frames do not overwrite the value
        // the user is about to drag.
        cancelAnimator(valueAnimator);

        int pointerIndex = event.getActionIndex();
        // Returns early when the action index has no matching pointer.
        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }
        int id = event.getPointerId(pointerIndex);

        // At most one selector is bound per finger down: the first whose touch circle contains the
        // pointer.
        for (int i = 0; i < NUMBER_OF_SELECTOR; i++) {
            Selector selector = selectors[i];

            if (isTouchingSelector(event, selector, i)) {
                selector.setPointerId(id);
                selector.setPressed(true);

                if (onSelectorPressedListener != null) {
                    onSelectorPressedListener.onSelectorPressed(selector);
                }
                invalidate();
                return true;
            }
        }

        return false;
    }

    /**
     * On pointer move.
     *
     * @param event event
     * @return true if listened
     */
    protected boolean onPointerMove(MotionEvent event) {
        // A move event carries every active pointer, so each one is checked against the bound
        // selectors.
        boolean listened = false;
        for (int i = 0; i < event.getPointerCount(); i++) {
            int id = event.getPointerId(i);

            for (Selector selector : selectors) {
                // Only a selector bound to this pointer's id follows it.
                if (id != selector.getPointerId()) {
                    continue;
                }

                // valueFromY clamps the position into the bar area, so setValue below never throws
                // during a drag.
                float value = valueFromY(event.getY(i));

                selector.setValue(value);

                if (onEqualizerValuesChangeListener != null) {
                    onEqualizerValuesChangeListener.onSelectorValueChanged(selector.getIndex(), value);
                }

                listened = true;
                // Stops at the first bound selector, so each finger moves one band.
                break;
            }
        }

        // Redraws the whole view after each move, whether or not any selector changed.
        invalidate();
        return listened;
    }

    /**
     * Setter
     *
     * @param values equalizer values
     */
    public void setAnimatedEqualizerValues(float[] values) {
        // Called by valueAnimator on each frame through the "animatedEqualizerValues" property;
        // frames do not notify the listener.
        applyValues(values, false);
    }

    /**
     * Setter.
     *
     * @param captionColor caption color
     */
    public void setCaptionColor(int captionColor) {
        // The new color takes effect the next time the view is drawn.
        this.captionColor = captionColor;
        captionPaint.setColor(captionColor);
    }

    /**
     * Setter.
     *
     * @param values values
     */
    public void setEqualizerValues(float[] values) {
        // Applies the values at once and notifies the values listener with the same array.
        applyValues(values, true);
    }

    /**
     * Setter.
     *
     * @param values values
     */
    public void setEqualizerValuesWithAnimation(float[] values) {
        (valueAnimator = ObjectAnimator.ofObject(
                this,
                "animatedEqualizerValues",
                new TypeEvaluator<float[]>() {
                    @Override
                    public float[] evaluate(float fraction, float[] startValue, float[] endValue) {
                        // Linear blend for each band; start 0.5, end 1.0 and fraction 0.4 give
                        // 0.7. The fraction has already been shaped by the DecelerateInterpolator.
                        float[] interpolatedValues = new float[startValue.length];

                        for (int i = 0; i < startValue.length; i++) {
                            interpolatedValues[i] = startValue[i] + (endValue[i] - startValue[i]) * fraction;
                        }

                        return interpolatedValues;
                    }
                },
                getEqualizerValues(),
                values))
                .setDuration(500L);

        // The bands move fast at first and slow as they reach the target, over 500 ms.
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();

        // The listener hears the target values once, as the animation starts, not on each frame.
        if (onEqualizerValuesChangeListener != null) {
            onEqualizerValuesChangeListener.onEqualizerValuesChanged(values);
        }
    }

    /**
     * Setter.
     *
     * @param onEqualizerValuesChangeListener listener
     */
    public void setOnEqualizerValuesChangeListener(OnEqualizerValuesChangeListener onEqualizerValuesChangeListener) {
        this.onEqualizerValuesChangeListener = onEqualizerValuesChangeListener;
    }

    /**
     * Setter.
     *
     * @param listener listener
     */
    public void setOnSelectorPressedListener(OnSelectorPressedListener listener) {
        onSelectorPressedListener = listener;
    }

    /**
     * Setter
     *
     * @param selectorColor selector color
     */
    public void setSelectorColor(int selectorColor) {
        // The new color is stored in the paint for the next draw.
        this.selectorColor = selectorColor;
        selectorPaint.setColor(selectorColor);
    }

    /**
     * Setter.
     *
     * @param textColor text color
     */
    public void setSelectorLabelColor(int textColor) {
        labelColor = textColor;
        labelPaint.setColor(textColor);
    }

    /**
     * Setter.
     *
     * @param shadowColor shadow color
     */
    public void setSelectorShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        shadowPaint.setColor(shadowColor);
    }

    /**
     * @param event event
     * @return true if listened
     */
    protected boolean onPointerUp(MotionEvent event) {
        boolean listened = false;

        // The action index names the finger that lifted; for a plain ACTION_UP it is 0.
        int pointerIndex = event.getActionIndex();
        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }
        int id = event.getPointerId(pointerIndex);

        // Releases every selector bound to the lifting finger; since a down binds only one
        // selector, this is normally at most one.
        for (Selector selector : selectors) {
            if (id == selector.getPointerId()) {
                selector.setPointerId(-1);
                selector.setPressed(false);
                listened = true;
            }
        }

        // Redraws the whole view even when no selector was released.
        invalidate();
        return listened;
    }

    /**
     * Init equalizer view from given context and attrs.
     *
     * @param context context
     * @param attrs   attrs
     */
    @SuppressLint("NewApi")
    protected void init(Context context, AttributeSet attrs) {

        // Attributes come first because every paint below, and the caption widths, use the values
        // read there.
        readAttributes(context, attrs);
        gestureDetector = new GestureDetectorCompat(context, this);
        textBounds = new Rect();

        // Caption
        captionPaint = new Paint();
        captionPaint.setTextSize(captionTextSize);
        captionPaint.setColor(captionColor);
        captionPaint.setAntiAlias(true);
        // The caption row's height is taken as the text size; onMeasure reserves this height for
        // the captions.
        captionTextHeight = captionPaint.getTextSize();
        for (int i = 0; i < NUMBER_OF_SELECTOR; i++) {
            // Caption widths are measured once here and then reused by drawCaptionRow for
            // centring.
            captionWidths[i] = captionPaint.measureText(captionLabels[i]);
        }
        // Scale
        for (int i = 0; i <= 6; i++) {
            String text = scaleLabels[i];
            // The bounds are measured with captionPaint because drawScale draws the scale labels
            // with that same paint.
            labelBounds[i] = new Rect();
            captionPaint.getTextBounds(text, 0, text.length(), labelBounds[i]);
        }
        // Selector
        selectorPaint = new Paint();
        selectorPaint.setColor(selectorColor);
        selectorPaint.setStyle(Paint.Style.FILL);
        selectorPaint.setAntiAlias(true);

        // Selector shadow
        shadowPaint = new Paint();
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);

        // Selector label color
        labelPaint = new Paint();
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setAntiAlias(true);

        /* Init selectors */
        selectors = new Selector[]{
                new Selector(this, (short)0),
                new Selector(this, (short)1),
                new Selector(this, (short)2),
                new Selector(this, (short)3),
                new Selector(this, (short)4),
                new Selector(this, (short)5),
                new Selector(this, (short)6),
        };

        // Every band starts at 0.5, the centre of the range, which formatValue shows as "0".
        for (Selector selector : selectors) {
            selector.setValue(0.5f);
        }

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(tickColor);
        tickPaint.setStrokeWidth(tickStrokeWidth);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);

        selectorRect = new RectF();

        // The handle image is decoded once from the app's resources and reused by every
        // drawSelector call.
        faderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fader);
        // The source rectangle covers the whole image and is used only when drawSelector squeezes
        // the image into a narrower destination.
        bitmapSrcRect.set(0, 0, faderBitmap.getWidth(), faderBitmap.getHeight());

        // Measured in dp so the minimum side margin keeps its physical size across screen
        // densities.
        faderInset = dpToPx(getResources().getDisplayMetrics(), 3);
    }

    /**
     * @param event    event
     * @param selector selector
     * @param barIndex selector index
     * @return true if event is touching the given selector
     */
    protected boolean isTouchingSelector(MotionEvent event, Selector selector, int barIndex) {
        float x, y, tx;
        // Tests the pointer that caused this event, which onPointerDown relies on for second and
        // later fingers.
        int pointerIndex = event.getActionIndex();

        x = event.getX(pointerIndex);
        y = event.getY(pointerIndex);

        tx = getSelectorX(selector, barIndex) - x;
        y = getSelectorY(selector, barIndex) - y;

        // Compares squared distance with the squared radius, avoiding a square root; a point 15 px
        // right and 20 px below the handle is at distance 25, so it misses a 25 px radius.
        return (Math.pow(tx, 2) + Math.pow(y, 2)) < Math.pow(touchRadius, 2);
    }

    /**
     * Invalidate the area covered by the given selector and its value label.
     *
     * @param selector selector
     */
    protected void invalidateSelector(Selector selector) {
        // The redraw area spans the shadow circle at its largest radius and, above it, the value
        // label with its margin and full text height.
        String text = formatSelectorLabel(selector);
        float textWidth = labelPaint.measureText(text);
        int index = indexOf(selector);
        float x = getSelectorX(selector, index);
        float y = getSelectorY(selector, index);

        // Half-width is the larger of the touch radius and half the label width, so a wide label
        // such as "+18" is fully covered.
        int invWidth = (int)Math.max(touchRadius, textWidth / 2);
        int invLeft = (int)(x - invWidth);
        int invRight = (int)(x + invWidth);
        int invTop = (int)(y - touchRadius - labelMargin - labelPaint.getTextSize());
        int invBottom = (int)(y + touchRadius);

        invalidate(invLeft, invTop, invRight, invBottom);
    }

    /**
     * Inverse of getSelectorY after clamping y to the bar area; barsTop 100, barsBottom 700 and y
     * 250 give 0.75, while any y above the bars gives 1 and any below gives 0.
     */
    protected float valueFromY(float y) {
        // Ensure position is between bars bounds
        y = Math.max(Math.min(y, barsBottom), barsTop);

        // Convert coord to value according to selector movable range
        return (barsBottom - y) / (barsBottom - barsTop);
    }

    /**
     * Apply equalizer values to selectors.
     *
     * @param values equalizer values
     */
    protected void applyValues(float[] values, boolean noficateListener) {
        // The array must have one entry per selector, and each entry must lie within 0..1, or
        // setValue throws part way through the loop.
        if (values.length != selectors.length) {
            throw new IllegalArgumentException(
                    "Required " + selectors.length + " values");
        }
        for (int i = 0; i < selectors.length; i++) {
            selectors[i].setValue(values[i]);
        }
        // Animated frames pass false here, so only direct sets and restores reach the listener.
        if (noficateListener && onEqualizerValuesChangeListener != null) {
            onEqualizerValuesChangeListener.onEqualizerValuesChanged(values);
        }

        // Redraws the bar area widened by touchRadius on every side, the reach of an enlarged
        // handle.
        int invLeft = (int)barsLeft - touchRadius;
        int invTop = (int)barsTop - touchRadius;
        int invRight = (int)barsRight + touchRadius;
        int invBottom = (int)barsBottom + touchRadius;
        invalidate(invLeft, invTop, invRight, invBottom);
    }
}

/*
 * Draws a touch-adjustable level gauge, either vertical or horizontal, as a container rectangle
 * filled up to a value, a row of evenly spaced cell lines, and a marker with a percent label.
 * Every constructor runs init, which reads styled attributes into colours and sizes and then
 * builds the paints from them. onMeasure places gaugeRect centred in the padded content area, and
 * onDraw paints the container, cells and indicator from that rectangle. Touch events turn a
 * position in gaugeRect into a 0 to 1 ratio and pass it to setGaugeValue, which notifies
 * registered listeners. Drawing reads animatedValue rather than gaugeValue, and soundLevel further
 * limits which cells light up.
 */
package com.belberio.android.sdk.gaugeview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.b.a.t;

import java.util.ArrayList;
import java.util.List;

import sdk.android.gaugeview.library.res.Styleable;

public class GaugeView extends View {

    private static final int DEFAULT_ACTIVE_CELL_COLOR = Color.parseColor("#fdd287");
    private static final int DEFAULT_INACTIVE_CELL_COLOR = Color.parseColor("#202022");
    private static final int DEFAULT_ACTIVE_CONTAINER_COLOR = Color.parseColor("#0b0c0b");
    private static final int DEFAULT_INACTIVE_CONTAINER_COLOR = Color.parseColor("#131517");

    /**
     * Colours resolved in readAttributes; init copies each into its matching Paint, so changing
     * one of these fields afterwards does not change drawing.
     */
    protected int activeCellColor;
    protected int inactiveCellColor;

    protected int activeContainerColor;
    protected int inactiveContainerColor;

    protected int indicatorColor;
    protected int indicatorTextColor;

    protected Paint activeCellPaint;
    protected Paint inactiveCellPaint;

    protected Paint activeContainerPaint;
    protected Paint inactiveContainerPaint;

    protected Paint indicatorPaint;
    protected Paint indicatorTextPaint;

    /**
     * Pixel gap between each end of the indicator line and its filled rectangle; fixed at 5dp and
     * not read from attributes.
     */
    protected float indicatorInset;
    protected int labelSpacing;
    /**
     * Holds "0%" to "100%" at indexes 0 to 100, filled once in init, so drawIndicatorText looks a
     * label up by (int)(animatedValue * 100) instead of building a string on every frame.
     */
    protected String[] percentLabels;
    /**
     * Measured size of "100%", the widest label, used to leave room for the label between the
     * guide lines.
     */
    protected Rect textBounds;

    private List<GaugeValueListener> valueListeners;

    private t showAnimator;
    private t hideAnimator;

    /**
     * Gauge bounds in view pixels, recomputed on each onMeasure; touch handling and all drawing
     * read it, so before the first measure it is an empty rectangle.
     */
    private Rect gaugeRect;

    /**
     * Stroke width of each cell line, also used for the indicator line and the height of its
     * rectangle.
     */
    private float cellThickness;
    private int cellNumber;

    /**
     * Size of the gauge across its short side; containerPadding is the inset from gaugeRect's
     * edges where cells start and end.
     */
    private float containerSize;
    private float containerPadding;

    private float indicatorTextSize;

    /**
     * Padded content edges from the latest onMeasure; the indicator label and guide lines use the
     * space between these and gaugeRect.
     */
    private int contentLeft;
    private int contentRight;
    private int contentTop;
    private int contentBottom;


    /**
     * Converts scaled pixels to pixels, truncating any fraction.
     */
    protected static int spToPx(DisplayMetrics displayMetrics, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, displayMetrics);
    }

    /**
     * Same truncation as spToPx for density-independent pixels; e.g. 6dp at density 2.0 gives 12.
     */
    public static int dpToPx(DisplayMetrics displayMetrics, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
    }

    /**
     * Set to 1 while a drag that began inside gaugeRect with the gauge enabled is in progress, and
     * 0 otherwise; handleTouchMove ignores moves unless it is 1.
     */
    private int touchState = 0;

    /**
     * Specify whether the indicator is vertical or horizontal
     */
    private boolean isVertical = true;

    /**
     * When false, the container and every cell use the inactive colours, the indicator is skipped
     * and touches do not change the value.
     */
    boolean gaugeEnabled = true;

    /**
     * Last value accepted by setGaugeValue, kept within 0 to 1; this is what gets saved and what
     * getGaugeValue returns.
     */
    private float gaugeValue = 0.8f;

    /**
     * Level actually drawn; it normally equals gaugeValue, but setOnAnimate can set it on its own.
     */
    private float animatedValue = 0.8f;

    /**
     * Relative sound level from 0 to 1 to set the limit of active cells
     */
    private float soundLevel = 1f;

    /**
     * Class constructor
     */
    public GaugeView(Context context) {
        super(context);
        // Null attributes mean every setting takes its default in readAttributes.
        init(context, null);
    }

    /**
     * Class constructor
     */
    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Class constructor
     */
    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Class constructor
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        // The super state is nested in the bundle so onRestoreInstanceState can hand it back to
        // View unchanged; animatedValue is not stored because restore rebuilds it from gaugeValue.
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
        bundle.putFloat("Bundle.Keys.EQUALIZER_VALUE", gaugeValue);
        bundle.putBoolean("Bundle.Keys.GAUGE_STATE", gaugeEnabled);
        bundle.putFloat("Bundle.Keys.SOUND_LEVEL", soundLevel);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle gets the empty base state instead, so View never receives
        // an object it did not create.
        if (state instanceof Bundle) {

            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE");
            super.onRestoreInstanceState(superState);

            // The restored value is written straight to the fields, so value listeners are not
            // notified.
            animatedValue = bundle.getFloat("Bundle.Keys.EQUALIZER_VALUE", 0.8f);
            gaugeValue = animatedValue;
            gaugeEnabled = bundle.getBoolean("Bundle.Keys.GAUGE_STATE", true);
            // When the key is missing, soundLevel falls back to 0.8 here, while a newly
            // constructed view starts at 1.
            soundLevel = bundle.getFloat("Bundle.Keys.SOUND_LEVEL", 0.8f);

        } else {
            super.onRestoreInstanceState(View.BaseSavedState.EMPTY_STATE);
        }
    }

    /**
     * Initialize the view
     */
    private void init(Context context, AttributeSet attrs) {
        // readAttributes has to run before the paints below are built, because they copy the
        // colours, thickness and text size it sets.
        createAnimators();
        readAttributes(context, attrs);

        // Drawing starts at the stored value.
        animatedValue = gaugeValue;

        valueListeners = new ArrayList<>();

        percentLabels = new String[101];

        for (int i = 0; i <= 100; i++) {
            percentLabels[i] = i + "%";
        }


        gaugeRect = new Rect();

        activeCellPaint = new Paint();
        activeCellPaint.setColor(activeCellColor);
        activeCellPaint.setAntiAlias(true);
        activeCellPaint.setStrokeWidth(cellThickness);
        activeCellPaint.setStrokeCap(Paint.Cap.ROUND);

        inactiveCellPaint = new Paint();
        inactiveCellPaint.setColor(inactiveCellColor);
        inactiveCellPaint.setAntiAlias(true);
        inactiveCellPaint.setStrokeWidth(cellThickness);
        inactiveCellPaint.setStrokeCap(Paint.Cap.ROUND);

        indicatorTextPaint = new Paint();
        indicatorTextPaint.setColor(indicatorTextColor);
        indicatorTextPaint.setTextSize(indicatorTextSize);
        indicatorTextPaint.setTextAlign(Paint.Align.CENTER);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);

        activeContainerPaint = new Paint();
        activeContainerPaint.setColor(activeContainerColor);

        inactiveContainerPaint = new Paint();
        inactiveContainerPaint.setColor(inactiveContainerColor);

        textBounds = new Rect();
        // Measured after the text size is set, so the bounds match the labels as drawn.
        indicatorTextPaint.getTextBounds("100%", 0, "100%".length(), textBounds);
    }

    /**
     * Read view attributes
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final Resources.Theme theme = context.getTheme();
        // Passes 0 for both the default style attribute and the default style resource, so the
        // defStyleAttr and defStyleRes given to the constructors do not reach these values.
        final TypedArray attributes = theme.obtainStyledAttributes(attrs, Styleable.GaugeView, 0, 0);

        //気になる色が変えられそう
        try {
            activeCellColor = attributes.getColor(
                    Styleable.GaugeView_activeCellColor,
                    DEFAULT_ACTIVE_CELL_COLOR);

            inactiveCellColor = attributes.getColor(
                    Styleable.GaugeView_inactiveCellColor,
                    DEFAULT_INACTIVE_CELL_COLOR);

            cellThickness = attributes.getDimension(
                    Styleable.GaugeView_cellThickness,
                    dpToPx(displayMetrics, 6));

            cellNumber = attributes.getInt(
                    Styleable.GaugeView_cellNumber,
                    20);

            activeContainerColor = attributes.getColor(
                    Styleable.GaugeView_activeContainerColor,
                    DEFAULT_ACTIVE_CONTAINER_COLOR);

            inactiveContainerColor = attributes.getColor(
                    Styleable.GaugeView_inactiveContainerColor,
                    DEFAULT_INACTIVE_CONTAINER_COLOR);

            containerSize = attributes.getDimensionPixelSize(
                    Styleable.GaugeView_containerSize,
                    dpToPx(displayMetrics, 150));

            containerPadding = attributes.getDimensionPixelSize(
                    Styleable.GaugeView_containerPadding,
                    dpToPx(displayMetrics, 20));

            // The indicator inset and the label spacing are fixed dp values, not styleable.
            indicatorInset = dpToPx(displayMetrics, 5);

            indicatorColor = attributes.getColor(
                    Styleable.GaugeView_indicatorColor,
                    DEFAULT_ACTIVE_CELL_COLOR);

            indicatorTextColor = attributes.getColor(
                    Styleable.GaugeView_indicatorTextColor,
                    DEFAULT_ACTIVE_CELL_COLOR);

            indicatorTextSize = attributes.getDimensionPixelSize(
                    Styleable.GaugeView_indicatorTextSize,
                    spToPx(displayMetrics, 14));

            labelSpacing = dpToPx(displayMetrics, 8);

            // An orientation of 0, or no orientation attribute at all, selects vertical; any other
            // value selects horizontal.
            isVertical = attributes.getInt(
                    Styleable.GaugeView_orientation,
                    0
            ) == 0;
        } finally {
            // Recycling in finally releases the TypedArray even if a lookup throws.
            attributes.recycle();
        }
    }

    /**
     * Create animators for showing or hiding gauge
     */
    private void createAnimators() {
        // Both objects are created before readAttributes runs and are given the same argument 300;
        // only hideAnimator gets a GaugeAnimatorEndListener, built with this view.
        showAnimator = t.a(this, "onAnimate", 0f, 1f)
                .b(300);

        hideAnimator = t.a(this, "onAnimate", 1f, 0f)
                .b(300);

        hideAnimator.a(new GaugeAnimatorEndListener(this));
    }

    /**
     * Set the animated value and update view; driven by the animators through the "onAnimate" property
     */
    @SuppressWarnings("unused")
    public void setOnAnimate(float value) {
        // Unlike setGaugeValue, this applies no 0 to 1 check, leaves gaugeValue unchanged and
        // notifies no listeners; the new level appears on the next draw.
        animatedValue = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure fixes the measured size first, and the content edges below are derived
        // from it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        contentLeft = getPaddingLeft();
        contentRight = getMeasuredWidth() - getPaddingRight();
        contentTop = getPaddingTop();
        contentBottom = getMeasuredHeight() - getPaddingBottom();

        int contentWidth = contentRight - contentLeft;
        int contentHeight = contentBottom - contentTop;

        // The gauge spans the full content length along its axis and is containerSize wide across
        // it, centred; e.g. content 600 wide from left 0 with containerSize 150 gives left 225 and
        // right 375.
        if (isVertical) {
            gaugeRect.set(
                    (contentLeft + (int) ((contentWidth - containerSize) / 2)),
                    contentTop,
                    (int) (contentWidth + containerSize) / 2 + contentLeft,
                    contentBottom);
        } else {
            // Horizontal case: the full content width, with containerSize of height centred
            // between contentTop and contentBottom.
            gaugeRect.set(contentLeft,
                    (contentTop + (int) ((contentHeight - containerSize) / 2)),
                    contentRight,
                    (int) ((contentHeight + containerSize) / 2 + contentTop));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        // Masking removes the pointer-index bits, so secondary pointers reach the same handlers;
        // getX and getY there still read the first pointer.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                result = handleTouchDown(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                result = handleTouchUp(event);
                break;

            case MotionEvent.ACTION_MOVE:
                result = handleTouchMove(event);
                break;

            // Other actions return false, so the view does not claim them.
            default:
                result = false;
        }

        return result;
    }

    /**
     * Handle a touch down event
     */
    private boolean handleTouchDown(MotionEvent event) {
        // Rect.contains excludes the right and bottom edges, so the ratio stays between 0 and 1;
        // touches outside the gauge or while it is disabled change nothing but are still consumed
        // by returning true.
        if (gaugeRect.contains((int) event.getX(), (int) event.getY()) && gaugeEnabled) {

            float ratio;

            if (isVertical) {
                // Vertical measures up from the bottom edge: with top 0, bottom 400 and y 100 the
                // ratio is 300 / 400 = 0.75.
                ratio = (gaugeRect.bottom - event.getY()) / gaugeRect.height();
            } else {
                // Horizontal measures from the left: with left 0, right 400 and x 100 the ratio is
                // 1 - 300 / 400 = 0.25.
                ratio = 1 - (gaugeRect.right - event.getX()) / gaugeRect.width();
            }

            setGaugeValue(ratio);
            invalidate();
            // Marks a drag in progress, so later moves keep updating the value even after the
            // finger leaves gaugeRect.
            touchState = 1;
        }

        return true;
    }

    /**
     * Handle a touch up event
     */
    private boolean handleTouchUp(MotionEvent event) {
        // Any up, cancel or secondary pointer lift ends the drag, including lifting a second
        // finger while the first is still down.
        touchState = 0;
        invalidate();

        return true;
    }

    /**
     * Handle a touch move event
     */
    private boolean handleTouchMove(MotionEvent event) {

        float clampedY = event.getY();
        float clampedX = event.getX();

        // Clamping to gaugeRect keeps the ratio within 0 to 1; otherwise a drag past an edge would
        // give a value that setGaugeValue rejects, and the level would stop short of the end.
        if (touchState == 1 && gaugeEnabled) {
            clampedY = Math.max(clampedY, gaugeRect.top);
            clampedY = Math.min(gaugeRect.bottom, clampedY);
            clampedX = Math.max(clampedX, gaugeRect.left);
            clampedX = Math.min(gaugeRect.right, clampedX);

            float ratio;
            if (isVertical) {
                ratio = (gaugeRect.bottom - clampedY) / gaugeRect.height();
            } else {
                ratio = 1 - (gaugeRect.right - clampedX) / gaugeRect.width();
            }

            setGaugeValue(ratio);
            invalidate();
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawContainer(canvas);
        drawCells(canvas);
        // The indicator is drawn last so it sits over the cells.
        if (gaugeEnabled)
            drawIndicator(canvas);
    }

    /**
     * Draw the component container
     */
    protected void drawContainer(Canvas canvas) {
        // Enabled: the whole rectangle takes the active colour, then the part beyond the level is
        // painted over in the inactive colour; e.g. vertical, height 400 and animatedValue 0.25
        // leave the top 300 pixels inactive.
        if (gaugeEnabled) {
            canvas.drawRect(gaugeRect.left,
                    gaugeRect.top,
                    gaugeRect.right,
                    gaugeRect.bottom,
                    activeContainerPaint);

            if (isVertical) {
                canvas.drawRect(gaugeRect.left,
                        gaugeRect.top,
                        gaugeRect.right,
                        gaugeRect.bottom - animatedValue * gaugeRect.height(),
                        inactiveContainerPaint);
            } else {
                canvas.drawRect(gaugeRect.left + animatedValue * gaugeRect.width(),
                        gaugeRect.top,
                        gaugeRect.right,
                        gaugeRect.bottom,
                        inactiveContainerPaint);
            }
        } else {
            // Disabled: the whole rectangle uses the inactive colour whatever the value.
            canvas.drawRect(gaugeRect, inactiveContainerPaint);
        }
    }

    /**
     * Draw all cells
     */
    private void drawCells(Canvas canvas) {
        float startY;
        float endY;
        float cursorY;
        float cursorHeight;

        // Vertical cells run upward from the bottom padding edge, horizontal cells rightward from
        // the left one; cursorHeight is the usable length in either case.
        if (isVertical) {
            startY = gaugeRect.bottom - containerPadding;
            endY = gaugeRect.top + containerPadding;
            cursorY = startY;
            cursorHeight = startY - endY;
        } else {
            startY = gaugeRect.left + containerPadding;
            cursorY = startY;
            cursorHeight = gaugeRect.width() - containerPadding * 2;
        }

        // Gap between neighbouring lines so that cellNumber lines of cellThickness fill
        // cursorHeight; e.g. 360 pixels, thickness 6 and 20 cells give (360 - 120) / 19 ≈ 12.6, a
        // step of about 18.6.
        float cellMargin = (cursorHeight - cellThickness * cellNumber) / (cellNumber - 1);

        for (int i = 0; i < cellNumber; i++) {
            // Cells are numbered from 1, so drawCell can compare the number with the lit count
            // directly.
            drawCell(canvas, cursorY, i + 1);

            if (isVertical) {
                // Vertical steps are negative because the cells go upward from startY.
                cursorY += (cellThickness + cellMargin) * (-1);
            } else {
                cursorY += (cellThickness + cellMargin);
            }
        }
    }

    protected void drawCell(Canvas canvas, float cursorY, int currentCell) {

        // A cell is active while currentCell <= soundLevel * animatedValue * cellNumber; e.g. 20
        // cells, animatedValue 0.8 and soundLevel 0.5 light cells 1 to 8. At animatedValue 0 the
        // float division gives infinity, so every cell is inactive.
        float valueRatio = currentCell / (animatedValue * cellNumber);

        Paint cellPaint;
        if (!gaugeEnabled || valueRatio > soundLevel) {
            cellPaint = inactiveCellPaint;
        } else {
            cellPaint = activeCellPaint;
        }

        // Both ends are pulled in by half the stroke width because the round cap extends the line
        // that far, which keeps the caps inside containerPadding.
        if (isVertical) {
            canvas.drawLine(gaugeRect.left + containerPadding + cellThickness / 2,
                    cursorY,
                    gaugeRect.right - containerPadding - cellThickness / 2,
                    cursorY,
                    cellPaint);
        } else {
            canvas.drawLine(cursorY,
                    gaugeRect.top + containerPadding + cellThickness / 2,
                    cursorY,
                    gaugeRect.bottom - containerPadding - cellThickness / 2,
                    cellPaint);
        }
    }

    /**
     * Draw the progress indicator
     */
    protected void drawIndicator(Canvas canvas) {
        float indicatorLeft;
        float indicatorRight;
        float indicatorTop;
        float indicatorBottom;
        float indicatorRectLeft;
        float indicatorRectTop;
        float indicatorRectRight;
        float indicatorRectBottom;


        // gaugeRect.width() / 3 is integer division; e.g. width 150 gives a 50-pixel line centred
        // on the gauge at the level.
        if (isVertical) {
            float indicatorWidth = gaugeRect.width() / 3;
            indicatorLeft = gaugeRect.centerX() - indicatorWidth / 2;
            indicatorTop = gaugeRect.bottom - animatedValue * gaugeRect.height();
            indicatorRight = gaugeRect.centerX() + indicatorWidth / 2;
            indicatorBottom = indicatorTop;

            // The rectangle is drawn over the active-colour line in the container colour, inset by
            // indicatorInset along the line and 2 pixels inside half the stroke across it, so an
            // outline of the line's colour stays visible around it.
            indicatorRectLeft = indicatorLeft + indicatorInset;
            indicatorRectTop = indicatorTop - cellThickness / 2 + 2;
            indicatorRectRight = indicatorRight - indicatorInset;
            indicatorRectBottom = indicatorTop + cellThickness / 2 - 2;
        } else {
            float indicatorHeight = gaugeRect.height() / 3;
            indicatorLeft = gaugeRect.left + animatedValue * gaugeRect.width();
            indicatorTop = gaugeRect.centerY() - indicatorHeight / 2;
            indicatorRight = gaugeRect.left + animatedValue * gaugeRect.width();
            indicatorBottom = gaugeRect.centerY() + indicatorHeight / 2;

            indicatorRectLeft = indicatorLeft - cellThickness / 2 + 2;
            indicatorRectTop = indicatorTop + indicatorInset;
            indicatorRectRight = indicatorRight + cellThickness / 2 - 2;
            indicatorRectBottom = indicatorBottom - indicatorInset;
        }

        // The label and guide lines are drawn first, so the marker line and rectangle land on top
        // where they cross.
        drawIndicatorText(canvas);

        canvas.drawLine(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom, activeCellPaint);
        canvas.drawRect(indicatorRectLeft, indicatorRectTop, indicatorRectRight, indicatorRectBottom, activeContainerPaint);
    }

    /**
     * Draw the indicator text and labels
     */
    protected void drawIndicatorText(Canvas canvas) {
        // Truncation picks the label, e.g. 0.257 shows "25%"; animatedValue has to be within 0 to
        // 1 to index the 101-entry table.
        String percent = percentLabels[(int) (animatedValue * 100)];
        float textCenterX;
        float textCenterY;

        if (isVertical) {
            // The label is centred in the strip between contentLeft and the gauge; adding half the
            // text height to the level places the baseline so the text sits roughly centred on the
            // level.
            float leftFreeSpace = gaugeRect.left - contentLeft;
            textCenterX = contentLeft + leftFreeSpace / 2;
            textCenterY = gaugeRect.bottom - gaugeRect.height() * animatedValue + textBounds.height() / 2;

            // Two guide lines run along the level, one from just right of the label across the
            // gauge to contentRight and one from contentLeft to just left of the label, each
            // leaving labelSpacing beside the text.
            canvas.drawLine(contentLeft + (textBounds.width() + leftFreeSpace) / 2 + labelSpacing,
                    gaugeRect.bottom - animatedValue * gaugeRect.height(),
                    contentRight,
                    gaugeRect.bottom - animatedValue * gaugeRect.height(),
                    indicatorPaint);

            canvas.drawLine(contentLeft,
                    gaugeRect.bottom - animatedValue * gaugeRect.height(),
                    contentLeft + (leftFreeSpace - textBounds.width()) / 2 - labelSpacing,
                    gaugeRect.bottom - animatedValue * gaugeRect.height(),
                    indicatorPaint);
        } else {
            // Horizontal: the label is centred in the strip between contentTop and gaugeRect.top,
            // and the two vertical guide lines stop labelSpacing above and below the text.
            float topFreeSpace = gaugeRect.top - contentTop;
            textCenterX = gaugeRect.left + animatedValue * gaugeRect.width();
            textCenterY = gaugeRect.top + (textBounds.height() - topFreeSpace) / 2;

            canvas.drawLine(gaugeRect.left + animatedValue * gaugeRect.width(),
                    contentTop,
                    gaugeRect.left + animatedValue * gaugeRect.width(),
                    gaugeRect.top - (topFreeSpace + textBounds.height()) / 2 - labelSpacing,
                    indicatorPaint);

            canvas.drawLine(gaugeRect.left + animatedValue * gaugeRect.width(),
                    gaugeRect.top + (textBounds.height() - topFreeSpace) / 2 + labelSpacing,
                    gaugeRect.left + animatedValue * gaugeRect.width(),
                    contentBottom,
                    indicatorPaint);
        }

        canvas.drawText(percent, textCenterX, textCenterY, indicatorTextPaint);
    }

    /**
     * Values outside 0 to 1, and NaN, are ignored without error, and no redraw is requested.
     */
    public void setSoundLevel(float soundLevel) {
        if (soundLevel >= 0f && soundLevel <= 1f) {
            this.soundLevel = soundLevel;
            invalidate();
        }
    }

    public float getSoundLevel() {
        return soundLevel;
    }

    public void setGaugeValue(float value) {
        // Out-of-range values are ignored silently. An accepted value also replaces any level set
        // through setOnAnimate and notifies every listener in the order added, for touch-driven
        // changes too.
        if (value >= 0f && value <= 1f) {
            this.gaugeValue = value;
            this.animatedValue = gaugeValue;

            for (GaugeValueListener valueListener : valueListeners) {
                valueListener.onGaugeValueChanged(value);
            }

            invalidate();
        }
    }

    public float getGaugeValue() {
        return gaugeValue;
    }

    public void setGaugeEnabled(boolean enabled) {
        // Enabling snaps the drawn level back to gaugeValue, since setOnAnimate may have left it
        // elsewhere; disabling keeps animatedValue as it is.
        if (enabled) {
            animatedValue = gaugeValue;
        }
        this.gaugeEnabled = enabled;
        invalidate();
    }

    public void setGaugeEnabledWithAnimation(boolean enabled) {
        if (enabled) {
            // Enabling marks the gauge enabled at once, so the enabled layout is drawn straight
            // away; disabling leaves gaugeEnabled unchanged in this method, so the gauge keeps
            // drawing as enabled.
            gaugeEnabled = true;
            if (hideAnimator.c())
                hideAnimator.b();
            showAnimator.a(0f, gaugeValue);
            showAnimator.a();
        } else {
            if (showAnimator.c())
                showAnimator.b();
            hideAnimator.a(gaugeValue, 0f);
            hideAnimator.a();
        }
        invalidate();
    }

    public void addValueListener(GaugeValueListener valueListener) {
        // Listeners are kept in an ArrayList, so adding the same one twice notifies it twice, and
        // each removal drops one occurrence.
        valueListeners.add(valueListener);
    }

    public void removeValueListener(GaugeValueListener valueListener) {
        valueListeners.remove(valueListener);
    }
}

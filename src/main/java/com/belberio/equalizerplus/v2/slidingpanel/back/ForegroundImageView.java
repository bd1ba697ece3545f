package com.belberio.equalizerplus.v2.slidingpanel.back;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import android.support.v4.content.ContextCompat;

import com.belberio.equalizerplusforandroidpro.R;

/**
 * Subclass of {@link ImageView} adding the support of foreground
 */
public class ForegroundImageView extends ImageView {
    private Drawable foreground;

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //get the styled attributes holding the foreground
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ForegroundImageView);
        // The array is recycled once it has been read.
        Drawable drawable = ta.getDrawable(R.styleable.ForegroundImageView_fiv_foreground);
        if (drawable != null) {
            setForeground(drawable);
        }
        ta.recycle();
    }

    /**
     * The foreground is painted after the image, so it always covers it.
     */
    @Override
    public void draw(Canvas canvas) {
        //call super implentation
        super.draw(canvas);
        //if foreground is null, return
        if (foreground == null) {
            return;
        }
        //draw foreground
        foreground.draw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Drawable.jumpToCurrentState only exists from API 11.
        if (foreground != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES
                .HONEYCOMB) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //update foreground bounds with new size
        if (foreground != null) {
            // Bounds are set here and in onSizeChanged so the foreground always spans the whole
            // view.
            foreground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //update foreground bounds with new size
        if (foreground != null) {
            foreground.setBounds(0, 0, w, h);
            invalidate();
        }
    }

    /**
     * Setting the same instance again does nothing. The old drawable is detached and unscheduled
     * so it can no longer redraw this view. The new one gets this view as its callback and the
     * current drawable state.
     */
    @Override
    public void setForeground(Drawable fg) {
        //if currentForeground == new foreground, return
        if (foreground == fg) {
            return;
        }
        //if there is an foreground, null callback, and unscheduleDrawable
        if (foreground != null) {
            foreground.setCallback(null);
            unscheduleDrawable(foreground);
        }
        //update foreground references
        foreground = fg;
        //if new foreground is not null, setCallBack, DrawableState
        if (fg != null) {
            fg.setCallback(this);
            if (fg.isStateful()) {
                fg.setState(getDrawableState());
            }
        }
        //requestLayout & invalidate
        requestLayout();
        invalidate();
    }

    public void setForegroundResource(int resId) {
        //load the drawable and apply it to the foreground
        final Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        setForeground(drawable);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this check, invalidations requested by the foreground drawable would be ignored.
        return super.verifyDrawable(who) || who == foreground;
    }

}

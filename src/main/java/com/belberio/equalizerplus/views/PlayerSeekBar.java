package com.belberio.equalizerplus.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belberio.equalizerplusforandroidpro.R;

/**
 * Seek bar drawing a background, a fade band anchored at the right edge, a progress band and a
 * thumb bitmap. Progress and fade are ints in 0..max, and touches are tracked for one pointer at a
 * time.
 */
public class PlayerSeekBar extends View {

	/**
	 * A callback that notifies clients when the progress level has been
	 * changed. This includes changes that were initiated by the user through a
	 * touch gesture as well as changes that were initiated programmatically.
	 */
	public interface OnPlayerSeekBarChangeListener {

		/**
		 * Notification that the progress level has changed. Clients can use the
		 * fromUser parameter to distinguish user-initiated changes from those that
		 * occurred programmatically.
		 *
		 * @param seekBar  The play seek bar whose progress has changed
		 * @param progress The current progress level. This will be in the range
		 *                 0..max where max was set by
		 *                 {@link PlayerSeekBar#setMax(int)}. (The default value for
		 *                 max is 1000.)
		 * @param fromUser True if the progress change was initiated by the user.
		 */
		void onProgressChanged(PlayerSeekBar seekBar, int progress, boolean fromUser);

		/**
		 * Notification that the user has started a touch gesture.
		 *
		 * @param seekBar The SeekBar in which the touch gesture began
		 */
		void onStartTracking(PlayerSeekBar seekBar);

		/**
		 * Notification that the user has finished a touch gesture.
		 *
		 * @param seekBar The SeekBar in which the touch gesture began
		 */
		void onStopTracking(PlayerSeekBar seekBar);
	}

	private Bitmap thumbBitmap;
	private Paint  paint;
	private RectF  trackRect;
	private RectF  bounds;

	private int progressBackgroundColor;
	private int progressColor;
	private int fadeColor;

	private int maxValue;
	private int progressValue;
	private int fadeValue;

	/**
	 * The ID of the pointer currently dragging the seek bar.
	 */
	private int activePointerId;

	private OnPlayerSeekBarChangeListener listener;

	public PlayerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	/**
	 * The fade band grows leftward from bounds.right and is scaled by the track width, not the
	 * full bounds. For example, fade 250 of max 1000 on a 460 px track covers the rightmost 115
	 * px.
	 */
	private void drawFade(Canvas canvas) {
		// set paint
		paint.setColor(fadeColor);

		// compute fade rectangle width
		float fadedWidth = trackRect.width() * (fadeValue / (float) maxValue);

		// compute fade rectangle coordinates
		float left = bounds.right - fadedWidth;
		float top = bounds.top;
		float right = bounds.right;
		float bottom = bounds.bottom;

		// draw fade rectangle
		canvas.drawRect(left, top, right, bottom, paint);
	}

	private void drawProgress(Canvas canvas) {
		// set paint
		paint.setColor(progressColor);

		// compute progress rectangle width
		float progressWidth = trackRect.width() * (progressValue / (float) maxValue);

		// compute progress rectangle coordinates
		float left = trackRect.left;
		float top = trackRect.top;
		float right = left + progressWidth;
		float bottom = trackRect.bottom;

		// draw progress rectangle
		canvas.drawRect(left, top, right, bottom, paint);
	}

	private void drawBackground(Canvas canvas) {
		// set paint
		paint.setColor(progressBackgroundColor);

		// draw progress background
		canvas.drawRect(bounds, paint);
	}

	private void drawThumb(Canvas canvas) {
		// compute the thumb bitmap position
		float trackReachableWidth = trackRect.width();
		// Uses the same ratio as drawProgress, so the thumb's left edge lines up with the end of
		// the progress band.
		float thumbLeft = trackRect.left + trackReachableWidth * (progressValue / (float) maxValue);
		float thumbTop = trackRect.centerY() - thumbBitmap.getHeight() / 2;

		// draw thumb bitmap
		canvas.drawBitmap(thumbBitmap, thumbLeft, thumbTop, null);
	}

	protected int getProgressAt(MotionEvent event, int pointerIndex) {
		// Touches outside the track are clamped to it, so dragging past either end gives exactly 0
		// or max. The result truncates: x at 115 px into a 460 px track with max 1000 gives 250.
		float x = Math.max(trackRect.left, Math.min(trackRect.right, event.getX(pointerIndex)));
		return (int) (((x - trackRect.left) / trackRect.width()) * maxValue);
	}

	protected boolean onPointerMove(MotionEvent event) {
		int pointerIndex = event.getActionIndex();

		if (pointerIndex >= event.getPointerCount()) {
			return false;
		}

		boolean handled = false;
		// Only moves of the pointer captured in onPointerDown change progress, and they report
		// fromUser true.
		if (event.getPointerId(pointerIndex) == activePointerId) {
			progressValue = getProgressAt(event, pointerIndex);

			// notify listeners
			if (listener != null) {
				listener.onProgressChanged(this, progressValue, true);
			}

			invalidate();
			handled = true;
		}
		return handled;
	}

	private boolean onPointerDown(MotionEvent event) {
		if (activePointerId == -1) {
			// get concerned pointer index.
			final int pointerIndex = event.getActionIndex();

			if (pointerIndex < event.getPointerCount()) {

				// pointer down
				activePointerId = event.getPointerId(pointerIndex);

				// compute progress
				progressValue = getProgressAt(event, pointerIndex);

				// A press jumps progress to the touch point, sends onStartTracking and then
				// onProgressChanged.
				if (listener != null) {
					listener.onStartTracking(this);
					listener.onProgressChanged(this, progressValue, true);
				}

				invalidate();

				return true;
			}
		}

		return false;
	}

	private boolean onPointerUp(MotionEvent event) {
		// get concerned pointer index.
		final int pointerIndex = event.getActionIndex();
		final int pointerId = event.getPointerId(pointerIndex);

		// to determine if we need to update the scroll or if it's an unrelated touch.
		boolean needsInvalidate = pointerId == activePointerId;

		if (needsInvalidate) {
			activePointerId = -1;

			if (listener != null) {
				listener.onStopTracking(this);
			}
		}

		return needsInvalidate;
	}

	/**
	 * Initialize seek bar.
	 */
	private void initView() {
		Resources res = getResources();

		// -1 means no pointer is dragging. onPointerDown captures a pointer only while this is -1,
		// so extra fingers are ignored until the first one lifts.
		activePointerId = -1;
		thumbBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_thumb);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		trackRect = new RectF();
		bounds = new RectF();

		progressBackgroundColor = res.getColor(R.color.player_seek_bar_progress_background);
		fadeColor = res.getColor(R.color.player_seek_bar_fade);
		progressColor = res.getColor(R.color.player_seek_bar_progress_progress);

		maxValue = 1000;
		progressValue = 0;
		fadeValue = 0;
	}

	/**
	 * @return The amount of fade.
	 */
	public int getFadeValue() {
		return fadeValue;
	}

	/**
	 * @return The maximum value the progress can take.
	 */
	public int getMax() {
		return maxValue;
	}

	/**
	 * @return The current progress level. This will be in the range {@code 0..max}
	 * where {@code max} was set by {@link #setMax(int)}. (The default value for
	 * {@code max} is {@code 1000}.)
	 */
	public int getProgress() {
		return progressValue;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw order matters: progress paints over the fade, and the thumb goes last so it stays
		// on top.
		drawBackground(canvas);

		drawFade(canvas);

		drawProgress(canvas);

		drawThumb(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// onDraw reads bounds and trackRect, so they are recomputed from padding and measured size
		// on every measure.
		bounds.left = getPaddingLeft();
		bounds.top = getPaddingTop();
		bounds.right = getMeasuredWidth() - getPaddingRight();
		bounds.bottom = getMeasuredHeight() - getPaddingBottom();

		trackRect.left = bounds.left;
		trackRect.top = bounds.top;
		// The track stops one thumb width short of the right bound, because the thumb's left edge
		// sits at the progress position. A 500 px bound with a 40 px thumb gives a 460 px track,
		// and at max the thumb spans 460..500.
		trackRect.right = bounds.right - thumbBitmap.getWidth();
		trackRect.bottom = bounds.bottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				return onPointerDown(event);
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			// A cancelled gesture is handled like a lift, so tracking ends and onStopTracking is
			// sent.
			case MotionEvent.ACTION_CANCEL: {
				return onPointerUp(event);
			}

			case MotionEvent.ACTION_MOVE: {
				return onPointerMove(event);
			}
		}

		return false;
	}

	/**
	 * Sets the current fade level to {@code newValue}.
	 *
	 * @param newValue the new fade level value
	 */
	public void setFadeValue(int newValue) {
		if (newValue < 0 || newValue > maxValue) {
			throw new IllegalArgumentException("Fade value must be in range [0; maxValue]. Found: " + newValue);
		}

		fadeValue = newValue;

		// redraw
		invalidate();
	}

	/**
	 * Sets the maximum value for this seek bar.
	 *
	 * @param newMax the new max value
	 */
	public void setMax(int newMax) {
		// Zero is rejected because every draw and every touch conversion divides by maxValue.
		if (newMax <= 0) {
			throw new IllegalArgumentException("Max value must be strictly positive.");
		}

		maxValue = newMax;

		// adjust progress if needed
		if (progressValue > maxValue) {
			progressValue = maxValue;
		}

		// adjust fade if needed
		if (fadeValue > maxValue) {
			fadeValue = maxValue;
		}
	}

	/**
	 * Sets a listener to receive notifications of changes to the SeekBar's
	 * progress level. Also provides notifications of when the user starts and
	 * stops a touch gesture within the SeekBar.
	 *
	 * @param listener The seek bar notification listener
	 */
	public void setOnPlayerSeekBarChangeListener(OnPlayerSeekBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the current progress to the specified value.
	 *
	 * @param newProgress the new progress, between 0 and {@link #getMax()}
	 * @throws IllegalArgumentException if the new progress is outside the valid range 0-max
	 */
	public void setProgress(int newProgress) {
		if (newProgress < 0 || newProgress > maxValue) {
			throw new IllegalArgumentException("Progress must be in range [0; maxValue]. Found: " + newProgress);
		}

		progressValue = newProgress;

		// redraw
		invalidate();

		// Programmatic changes report fromUser false, after the redraw has been requested.
		if (listener != null) {
			listener.onProgressChanged(this, progressValue, false);
		}
	}
}

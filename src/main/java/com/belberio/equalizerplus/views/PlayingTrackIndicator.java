/*
 * Draws a three-bar "now playing" animation. An ObjectAnimator drives the barLevels property from
 * 0 to 6.28 (about one sine period) every 600 ms and repeats forever. setBarLevels turns that
 * phase into each bar's height from its own amplitude, and on every repeat randomizeAmplitudes
 * draws new amplitudes, so each cycle looks different. onMeasure places the bars at 1/6, 1/2 and
 * 5/6 of the content width, rising from the bottom padding edge. On detach the animator is
 * dropped, and setAnimated(true) rebuilds it through initView.
 */
package com.belberio.equalizerplus.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

/**
 * View that indicates that the current playlist entry is played.
 */
public class PlayingTrackIndicator extends View {

	protected static final int DEFAULT_COLOR = Color.parseColor("#fffdd286");

	protected float xLeft;
	protected float xMiddle;
	protected float xRight;

	protected float baseY;
	protected float barMaxHeight;

	protected float amplitudeLeft;
	protected float amplitudeMiddle;
	protected float amplitudeRight;

	protected float strokeWidth;

	protected Paint paint;

	protected float levelLeft;
	protected float levelMiddle;
	protected float levelRight;

	protected Random random;

	protected int color;

	protected ObjectAnimator animator;

	public PlayingTrackIndicator(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		initView(context);
	}

	//
	// Utilities.
	//

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	private static int dpToPixels(DisplayMetrics displayMetrics, float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics);
	}

	// invoked by the animator through the "barLevels" property
	public void setBarLevels(float level) {
		// Level = amplitude·sin(phase) + 0.5, clamped to [0, 1]. Example at phase π/2: amplitude
		// 0.8 gives 1.3, clamped to 1; amplitude −0.3 gives 0.2. A negative amplitude makes that
		// bar move opposite to the others.
		levelLeft = clamp((float) (amplitudeLeft * Math.sin(level) + 0.5), 0.f, 1.f);
		levelMiddle = clamp((float) (amplitudeMiddle * Math.sin(level) + 0.5), 0.f, 1.f);
		levelRight = clamp((float) (amplitudeRight * Math.sin(level) + 0.5), 0.f, 1.f);
		invalidate();
	}

	/**
	 * Runs once from initView and then on each animator repeat, so every bar gets a new swing size
	 * every 600 ms cycle; values beyond ±0.5 saturate at the clamp limits.
	 */
	protected void randomizeAmplitudes() {
		// amplitude is given by a normal centered reduced variable
		amplitudeLeft = (float) random.nextGaussian();
		amplitudeMiddle = (float) random.nextGaussian();
		amplitudeRight = (float) random.nextGaussian();
	}

	//
	// Life.
	//

	protected void initView(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		// choose a default color.
		color = DEFAULT_COLOR;

		// compute stroke width.
		strokeWidth = dpToPixels(displayMetrics, 2.f);

		// create paint.
		paint = new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);

		// init animator.
		animator = ObjectAnimator.ofFloat(this, "barLevels", 0.f, 6.28f);
		// One full 0-to-6.28 phase sweep takes 600 ms.
		animator.setDuration(600L);
		// Repeats until cancel() is called by setAnimated(false) or on detach.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		// Only the repeat callback does work: it picks new amplitudes at the start of each cycle.
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				randomizeAmplitudes();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}
		});

		// init random generator.
		random = new Random();

		// random is created just above, before this call, because randomizeAmplitudes reads it.
		randomizeAmplitudes();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The animator is dropped on detach. setAnimated makes it again when the animation is
		// asked for once more.
		if (animator != null) {
			animator.cancel();
			animator.removeAllListeners();
			animator = null;
		}

		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw bars.
		canvas.drawLine(xLeft, baseY, xLeft, baseY + barMaxHeight * levelLeft, paint);
		canvas.drawLine(xMiddle, baseY, xMiddle, baseY + barMaxHeight * levelMiddle, paint);
		canvas.drawLine(xRight, baseY, xRight, baseY + barMaxHeight * levelRight, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int top = getPaddingTop();
		int bottom = getMeasuredHeight() - getPaddingBottom();
		int left = getPaddingLeft();
		int right = getMeasuredWidth() - getPaddingRight();

		float contentWidth = right - left;

		baseY = bottom;
		// Negative on purpose, so baseY + barMaxHeight·level moves upward. Example: height 40 with
		// padding 4 on each side gives top 4, bottom 36 and barMaxHeight −32; a level of 0.5 draws
		// from y 36 up to y 20.
		barMaxHeight = top - bottom;
		xLeft = left + contentWidth / 6.f;
		xMiddle = left + contentWidth / 2.f;
		xRight = left + contentWidth * 5.f / 6.f;
		// These fixed levels are shown until the animator's next frame; each measure pass resets
		// them.
		levelLeft = 0.5f;
		levelMiddle = 0.3f;
		levelRight = 0.65f;
	}

	//
	// Animation.
	//

	public void setAnimated(boolean animated) {
		// Rebuilding through initView also resets the color, paint, random generator and
		// amplitudes, besides creating the animator.
		if (animated && animator == null) {
			initView(getContext());
		}
		if (animator != null) {
			if (animated) {
				animator.start();
			} else {
				animator.cancel();
			}
		}
	}
}

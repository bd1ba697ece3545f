package com.belberio.android.sdk.equalizerview;

import android.annotation.SuppressLint;

import com.b.a.t;

/**
 * Selector instance
 */
public class EqualizerView$Selector {

	// view
	protected EqualizerView view;
	// selector value
	protected float value;
	// animator
	protected t animator;
	// pressed state
	protected boolean pressed;
	// pressed animation progress
	protected float pressedFraction;
	// pointer assigned to this selector
	protected int pointerId;
	// position
	protected final short index;

	@SuppressLint("NewApi")
	protected EqualizerView$Selector(EqualizerView view, short index) {
		this.view = view;
		// -1 means no pointer holds this selector.
		pointerId = -1;
		// The property name "pressedFraction" matches setPressedFraction and getPressedFraction.
		animator = t.a(this, "pressedFraction", new float[]{0.0F});
		this.index = index;
	}

	protected void animatePressedFraction() {
		animator.b();
		if (pressed) {
			// The animation starts from the current fraction, so a release during the press
			// animation reverses from where it is.
			animator.a(new float[]{pressedFraction, 1f});
		} else {
			animator.a(new float[]{pressedFraction, 0f});
		}
		animator.a();
	}

	/**
	 * Set pressed state and animate towards it
	 *
	 * @param pressed pressed state
	 */
	public void setPressed(boolean pressed) {
		this.pressed = pressed;
		animatePressedFraction();
	}

	/**
	 * Set value in 0..1 range
	 *
	 * @param value value in 0..1 range
	 */
	public void setValue(float value) {
		// Callers must stay within 0..1. valueFromY clamps for touch input.
		if (value < 0 || value > 1) {
			throw new IllegalArgumentException("Required value between 0 and 1, found " + value);
		}
		this.value = value;
	}

	/**
	 * @return value in 0..1 range
	 */
	public float getValue() {
		return value;
	}

	/**
	 * Mark selector with the id of the pointer holding it
	 *
	 * @param pointerId pointer identifier
	 */
	public void setPointerId(int pointerId) {
		this.pointerId = pointerId;
	}

	/**
	 * @return pointer id holding this selector, or -1 for none
	 */
	public int getPointerId() {
		return pointerId;
	}

	/**
	 * Set pressed fractional progress for animation progress
	 *
	 * @param pressedFraction pressed fractional progress
	 */
	public void setPressedFraction(float pressedFraction) {
		this.pressedFraction = pressedFraction;
		// Each animation step repaints only this selector's region.
		view.invalidateSelector(this);
	}

	/**
	 * @return pressed fractional progress
	 */
	public float getPressedFraction() {
		return pressedFraction;
	}

	/**
	 * The position is 0..4 and is passed to onSelectorValueChanged.
	 */
	public short getIndex() {
		return index;
	}
	
	
}

/*
 * An ImageButton that steps through three states, one step per click. For each state it reports a
 * custom drawable-state attribute and can swap its background to a per-state image resource. A
 * click calls nextState, which advances the index and reapplies the background before the usual
 * click handling runs. setState and setDrawables change the same index and image array directly.
 */
package com.belberio.equalizerplus.utils.ui.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belberio.equalizerplus.R;

public class TriToggleButton extends ImageButton {

    /** Tag used to debug a class */
    @SuppressWarnings("unused")
    private static final String TAG = TriToggleButton.class.getSimpleName();

    /**
     * Sizes both the image array and the extra drawable-state slots reserved below.
     */
    private final static int NUMBER_STATE = 3;

    /**
     * Indexed by state, so state 0 maps to state_one, 1 to state_two and 2 to state_three.
     */
    private static final int[][] STATES_SET = new int[][] { new int[] { R.attr.state_one },
            new int[] { R.attr.state_two }, new int[] { R.attr.state_three } };

    private int state = 0;
    private int[] images;

    public TriToggleButton(Context context) {
        super(context);
        init();
    }

    public TriToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TriToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ImageView.ScaleType.FIT_CENTER);

        // -1 marks a state with no image, so setButtonBackground leaves the background alone until
        // setDrawables supplies one.
        images = new int[NUMBER_STATE];
        for (int i = 0; i < NUMBER_STATE; ++i) {
            images[i] = -1;
        }
    }

    @Override
    public boolean performClick() {
        // The state advances before super.performClick, so click listeners already see the new
        // state.
        nextState();
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves NUMBER_STATE extra slots so mergeDrawableStates has room for the one attribute
        // added.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + NUMBER_STATE);
        if (state >= 0 && state < NUMBER_STATE)
            mergeDrawableStates(drawableState, STATES_SET[state]);
        return drawableState;
    }

    /**
     * The array is stored as given and indexed by state, so it needs at least three entries.
     */
    public void setDrawables(int images[]) {
        this.images = images;

        setButtonBackground();
    }

    /**
     * Values outside 0..2 are ignored, so state and background stay as they were.
     */
    public void setState(int state) {
        if (state >= 0 && state < NUMBER_STATE) {
            this.state = state;

            setButtonBackground();
        }
    }

    private void nextState() {
        // Wraps 0→1→2→0; for example, from 2 the sum 3 % 3 gives 0.
        state++;
        state %= NUMBER_STATE;
        if (state > 2)
            state = 0;
        setButtonBackground();
    }

    public int getState() {
        return state;
    }

    private void setButtonBackground() {
        if (images[state] != -1)
            this.setBackgroundResource(images[state]);
    }
}

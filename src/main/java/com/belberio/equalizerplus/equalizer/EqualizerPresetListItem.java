/*
 * Row view of the preset list that reacts to WearableListView centring. The row at the centre
 * shows its icon at 1.3 times size and its title in the selected colour, while other rows return
 * to 1.0 and the normal colour, either at once or animated. Every constructor loads both colours
 * from resources, and onFinishInflate finds the title and icon views and builds the colour
 * animator.
 */
package com.belberio.equalizerplus.equalizer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belberio.equalizerplusforandroidpro.R;

public class EqualizerPresetListItem extends LinearLayout implements WearableListView.OnCenterProximityListener {

    private TextView titleView;
    private ImageView iconView;
    private ObjectAnimator colorAnimator;
    /**
     * initColors sets both colours in every constructor, before onFinishInflate uses them as the
     * animator's first endpoints.
     */
    private int selectedColor;
    private int normalColor;

    public EqualizerPresetListItem(Context context) {
        super(context);
        initColors(context);
    }

    public EqualizerPresetListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    public EqualizerPresetListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors(context);
    }

    public EqualizerPresetListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initColors(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.row_preset_name);
        iconView = findViewById(R.id.row_preset_icon);

        // Built here because titleView only exists after inflation. onCenterPosition(true) or
        // onNonCenterPosition(true) before this
        // point would fail on a null animator. The start and end colours are replaced on each
        // animated change.
        colorAnimator = ObjectAnimator.ofArgb(titleView, "textColor", selectedColor, normalColor);
    }

    // Item moved to the center of the list.
    @Override
    public void onCenterPosition(boolean animate) {
        // The centered icon is 1.3 times normal size, and onNonCenterPosition() restores 1.0.
        setIconScale(1.3f, animate);
        setTitleColor(selectedColor, animate);
    }

    // Item moved away from the center of the list.
    @Override
    public void onNonCenterPosition(boolean animate) {
        setIconScale(1.0f, animate);
        setTitleColor(normalColor, animate);
    }

    private void initColors(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        Resources resources = context.getResources();
        // getColor(int) with no theme reads the plain colour resource value.
        selectedColor = resources.getColor(R.color.row_preset_title_color_selected);
        normalColor = resources.getColor(R.color.row_preset_title_color_normal);
    }

    private void setTitleColor(int color, boolean animate) {
        if (animate) {
            // Starting from the colour on screen means a change that interrupts a running
            // animation continues from where it is instead of jumping back.
            colorAnimator.setIntValues(titleView.getCurrentTextColor(), color);
            colorAnimator.start();
        } else {
            titleView.setTextColor(color);
        }
    }

    private void setIconScale(float scale, boolean animate) {
        if (animate) {
            // animate() moves from the current scale to the target, so a centred row grows from
            // 1.0 to 1.3 and shrinks back when it leaves the centre.
            iconView.animate()
                    .scaleY(scale)
                    .scaleX(scale)
                    .start();
        } else {
            // Both axes are set so the icon keeps its proportions.
            iconView.setScaleX(scale);
            iconView.setScaleY(scale);
        }
    }
}

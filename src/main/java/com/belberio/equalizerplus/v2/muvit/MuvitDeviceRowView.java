/*
 * A clickable text row for one device. setupView styles it once, and bindDevice sets the device's
 * name and shows a check mark when the device is selected. A click reports the bound device to the
 * registered listener. A row can be bound again to another device, which replaces both its text
 * and its check mark state.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import android.support.v7.widget.AppCompatTextView;

import com.belberio.equalizerplus.util.ActivityUtils;
import com.belberio.equalizerplusforandroidpro.R;

public class MuvitDeviceRowView extends AppCompatTextView {

    private OnDeviceClickListener listener;
    private MuvitDevice device;

    public MuvitDeviceRowView(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        Resources resources = context.getResources();

        setBackground(ActivityUtils.getSelectableItemBackground(context));
        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_xl));
        int horizontalPadding = resources.getDimensionPixelSize(R.dimen.default_space_2);
        int verticalPadding = resources.getDimensionPixelSize(R.dimen.default_space_1_5);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before bindDevice or before a listener is set are ignored.
                if (listener != null && device != null) {
                    listener.onDeviceClicked(device);
                }
            }
        });
    }

    public void bindDevice(MuvitDevice device, boolean selected) {
        this.device = device;

        setText(device.getName());

        if (selected) {
            // From API 17 the relative variant puts the check on the end side, which is the left
            // in right-to-left layouts; older versions always put it on the right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        R.drawable.ic_check_green_24dp, 0);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_check_green_24dp, 0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Clearing all four drawables removes a check left over from an earlier bindDevice
                // call on this row.
                setCompoundDrawablesRelative(null, null, null, null);
            } else {
                setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public void setOnMuvitDeviceRowClickedListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    interface OnDeviceClickListener {
        void onDeviceClicked(MuvitDevice device);
    }
}

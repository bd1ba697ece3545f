package com.belberio.equalizerplus.views.storagepermission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.belberio.equalizerplusforandroidpro.R;

/**
 * Custom view displaying the rationale for the storage permission.
 */
public class StoragePermissionRationaleView extends LinearLayout implements View.OnClickListener {

    /**
     * The listener notified when the permission is requested.
     */
    private OnPermissionRequestedListener listener;

    /**
     * Default constructor.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public StoragePermissionRationaleView(Context context) {
        // Layout, padding, background and the button listener are all set up here, so each
        // instance is ready once constructed.
        super(context);
        init(context);
    }

    private void performRequest() {
        // With no listener set, a click on the button is dropped.
        if (listener != null) {
            listener.onPermissionRequested();
        }
    }

    /**
     * Lint's new-API warning is silenced because the themed getColor call is reached only behind
     * the SDK_INT check below.
     */
    @SuppressLint("NewApi")
    private void init(final Context context) {
        setOrientation(VERTICAL);

        Resources resources = getResources();

        // getDimensionPixelSize rounds and keeps a non-zero size at least one pixel, while
        // getDimensionPixelOffset truncates, so the two paddings can round differently.
        int paddingVertical = resources.getDimensionPixelSize(R.dimen
                .view_storage_permission_request_rationale_padding_vertical);
        int paddingHorizontal = resources.getDimensionPixelOffset(R.dimen
                .view_storage_permission_request_rationale_padding_horizontal);

        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal,
                paddingVertical);

        int primaryColor;
        // the themed getColor overload only exists from API 23 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            primaryColor = resources.getColor(R.color.color_primary, context.getTheme());
        } else {
            primaryColor = resources.getColor(R.color.color_primary);
        }
        setBackgroundColor(primaryColor);

        // With this view as root, the layout is attached here and the returned view is this one,
        // so the lookup below searches the inflated children.
        View view = inflate(context, R.layout.view_storage_permission_request_rationale, this);

        View validateButton = view.findViewById(R.id.view_storage_permission_request_rationale_btn);
        validateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_storage_permission_request_rationale_btn:
                performRequest();
                break;
            default:
                // Only the rationale button registers this listener, so any other id reaching here
                // is treated as a programming error.
                throw new IllegalArgumentException("View clicked not supported." +
                        " Found view id: " + view.getId());
        }
    }

    /**
     * Set the listener.
     *
     * @param listener The listener to set.
     */
    public void setOnStoragePermissionRequestedListener(OnPermissionRequestedListener listener) {
        // Replaces any earlier listener; passing null makes later clicks do nothing.
        this.listener = listener;
    }

    /**
     * Listener for permission requested events.
     */
    public interface OnPermissionRequestedListener {
        void onPermissionRequested();
    }

}

/*
 * Feeds a RecyclerView with one row view per device and marks the row whose device id matches the
 * selected id. Rows are built in onCreateViewHolder with a shared click listener and a small
 * bottom margin. onBindViewHolder then fills them from the adapter's own device list. setDevices
 * and setSelectedDeviceId are the only ways to change what is shown, and each triggers a full
 * rebind.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.belberio.equalizerplus.util.CharSequenceUtils;
import app.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

class MuvitDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Handed to every row created, so clicks on any row reach this one listener.
     */
    @NonNull
    private final MuvitDeviceRowView.OnDeviceClickListener listener;
    @NonNull
    private final List<MuvitDevice> devices;
    /**
     * Null until setSelectedDeviceId is first called. equals against null is false, so no row is
     * marked until then.
     */
    @Nullable
    private String selectedDeviceId;

    MuvitDeviceAdapter(@NonNull MuvitDeviceRowView.OnDeviceClickListener listener) {
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        this.devices = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolder;

        MuvitDevice device = devices.get(position);
        deviceViewHolder.row.bindDevice(device, device.getId().equals(selectedDeviceId));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        MuvitDeviceRowView rowView = new MuvitDeviceRowView(context);
        rowView.setOnMuvitDeviceRowClickedListener(listener);

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 1 dip to pixels and truncates the result, so density 2.0 gives 2 px and density
        // 1.5 gives 1 px. This bottom margin is the gap between rows.
        int dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        layoutParams.setMargins(0, 0, 0, dividerSize);
        rowView.setLayoutParams(layoutParams);
        return new DeviceViewHolder(rowView);
    }

    /**
     * Copies the entries into the adapter's own list, so later edits to the caller's list stay
     * unseen until the next call.
     */
    void setDevices(@NonNull List<MuvitDevice> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    /**
     * An unchanged id returns early and skips rebinding every row.
     */
    void setSelectedDeviceId(@NonNull String selectedDeviceId) {
        if (CharSequenceUtils.contentEquals(this.selectedDeviceId, selectedDeviceId)) {
            return;
        }
        this.selectedDeviceId = selectedDeviceId;
        notifyDataSetChanged();
    }

    private static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private MuvitDeviceRowView row;

        private DeviceViewHolder(@NonNull MuvitDeviceRowView row) {
            super(row);
            this.row = row;
        }
    }
}

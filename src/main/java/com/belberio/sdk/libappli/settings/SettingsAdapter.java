package com.belberio.sdk.libappli.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.sdk.libappli.R;

import java.util.List;

/**
 * SettingsAdapter: shows the settings items, one row per item in the list order. In the
 * two-panel layout the row whose details are shown stays highlighted.
 */
public class SettingsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SettingsItem> items;
    /**
     * <code>true</code> when the settings fill the activity (one panel): no row is highlighted.
     */
    private boolean isFullActivity = false;
    /**
     * Position of the highlighted row, -1 if none.
     */
    private int selectedPosition = -1;

    /**
     * @param context {@link Context} of the list
     * @param items   {@link List} of {@link SettingsItem} to show
     */
    public SettingsAdapter(Context context, List<SettingsItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setIsFullActivity(boolean isFullActivity) {
        this.isFullActivity = isFullActivity;
    }

    /**
     * Highlights the row at the given position, if its item is selectable.
     *
     * @param position position of the clicked row
     */
    public void selectItem(int position) {
        if (items.get(position).isSelectable()) {
            selectedPosition = position;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SettingsItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isClickable();
    }

    /**
     * Rows are inflated from the layout of their item each time, as items of the list use
     * different layouts.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsItem item = items.get(position);
        View view = inflater.inflate(item.getLayoutRes(), parent, false);

        TextView title = view.findViewById(R.id.settingsItemTitle);
        if (title != null) {
            title.setText(item.getTitle());
        }
        ImageView icon = view.findViewById(R.id.settingsItemIcon);
        if (icon != null) {
            if (item.getIcon() != null) {
                icon.setImageDrawable(item.getIcon());
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        view.setActivated(isFullActivity == false && position == selectedPosition);
        return view;
    }
}

/*
 * Feeds a drop-down of the folders that make up a path. Each folder is shown by its name or, when
 * it is the root of a known storage volume, by that volume's label. getView recycles rows through
 * a holder stored in the view tag, and bindView picks the label and styles the first entry apart
 * from the rest.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.equalizerplus.util.StorageVolumes.StorageVolume;
import com.belberio.equalizerplusforandroidpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the hierarchy drop down list of hierarchy items.
 */
public class HierarchyDropDownAdapter extends ArrayAdapter<File> {

    private static class HierarchyViewHolder {

        public ImageView icon;

        public TextView name;

        public HierarchyViewHolder(View view) {
            icon = view.findViewById(R.id.row_hierarchy_drop_down_icon);
            name = view.findViewById(R.id.row_hierarchy_drop_down_name);
        }

    }

    /**
     * Volumes used for the label lookup; setEntries replaces them, and new labels appear only when
     * rows are next bound.
     */
    private final List<StorageVolume> entries;

    public HierarchyDropDownAdapter(Context context) {
        super(context, R.layout.row_hierarchy_drop_down);

        entries = new ArrayList<>();
    }

    /**
     * Bind the given view to the given position.
     *
     * @param holder The view to bind.
     * @param position The position.
     */
    private void bindView(HierarchyViewHolder holder, int position) {
        File directory = getItem(position);
        String label = directory.getName();

        for (StorageVolume entry : entries) {
            if (directory.getAbsolutePath().equals(entry.getFile().getAbsolutePath())) {
                label = entry.getLabel();
                break;
            }
        }
        holder.name.setText(label);

        // The first entry hides its icon and reuses its right padding as its left padding, giving
        // its text an even inset; later entries show the icon and drop the left padding. Both
        // branches set every value, so a recycled row never keeps the other look.
        if (position == 0) {
            holder.icon.setVisibility(View.GONE);
            holder.name.setPadding(
                    holder.name.getPaddingRight(),
                    holder.name.getPaddingTop(),
                    holder.name.getPaddingRight(),
                    holder.name.getPaddingBottom());
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.name.setPadding(
                    0,
                    holder.name.getPaddingTop(),
                    holder.name.getPaddingRight(),
                    holder.name.getPaddingBottom());
        }
    }

    public void setEntries(List<StorageVolume> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            convertView = inflater.inflate(R.layout.row_hierarchy_drop_down, parent, false);

            convertView.setTag(new HierarchyViewHolder(convertView));
        }

        HierarchyViewHolder holder = (HierarchyViewHolder) convertView.getTag();

        bindView(holder, position);

        return convertView;
    }

}

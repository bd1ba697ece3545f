/*
 * Supplies rows for a picker that appears to loop over a list of presets: getCount reports the
 * preset count times 100000, and getView and getItem fold any position back into the real list
 * with a modulo. Each row view it inflates is also kept in an internal list. This lets updateItems
 * recolor every row, highlighting the one whose stored preset index matches, and lets
 * computeMaxHeight scan them for the tallest measured height. Each row carries a ViewHolder tag
 * with its text view, preset index and built-in flag, which updateItems reads back.
 */
package com.belberio.equalizerplus.utils.ui.list.pickerlist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.DrawableConfig;
import com.belberio.equalizerplus.effects.equalizer.Preset;

import java.util.ArrayList;

public class PickerAdaptaterList extends BaseAdapter {

    private LayoutInflater inflater;
    /** L'id du laylout de chaque ligne */
    private int idLayout;

    /** Tableaux des equalizers presets */
    private ArrayList<Preset> itemsList;

    /**
     * Row views created by getView, one added per inflation; recycled rows are already here, so
     * updateItems and computeMaxHeight can reach every row on screen.
     */
    private ArrayList<View> listView;

    public PickerAdaptaterList(LayoutInflater inflater, int layout, ArrayList<Preset> arrayList) {
        idLayout = layout;
        itemsList = arrayList;
        this.inflater = inflater;
        listView = new ArrayList<View>();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Folds the virtual position into the preset list; with 8 presets, position 17 becomes 1.
        // An empty list makes this modulo throw ArithmeticException.
        position %= itemsList.size();
        Preset preset = itemsList.get(position);

        String item = preset.getName();

        boolean isBuiltIn = preset.isBuiltInPreset();

        // A recycled view is reused only if it has the preset text view; otherwise a fresh row is
        // inflated, with no parent.
        if (view == null || view.findViewById(R.id.presetsTextViewPreset) == null) {
            view = inflater.inflate(idLayout, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = ((TextView) view.findViewById(R.id.presetsTextViewPreset));

            viewHolder.name.setText(item);

            // Stores the folded index, not the raw position, so updateItems matches every repeated
            // copy of the same preset.
            viewHolder.position = position;
            viewHolder.layout = view;

            viewHolder.isBuiltIn = isBuiltIn;

            listView.add(view);

            view.setTag(viewHolder);

        } else {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.name.setText(item);
            viewHolder.position = position;
            viewHolder.layout = view;
            viewHolder.isBuiltIn = isBuiltIn;
        }

        return view;
    }

    /**
     * Expects a preset index (0 to getSize()-1), since holders store folded positions. The
     * matching rows get the active text color and the darker background (40,40,40); all other rows
     * get the inactive color and (53,53,53). In both cases custom presets use a different text
     * color from built-in ones.
     */
    public void updateItems(int position) {
        int nComponent = listView.size();
        for (int it = 0; it < nComponent; ++it) {
            View view = listView.get(it);

            ViewHolder viewHolder = (ViewHolder) view.getTag();

            if (viewHolder.position == position) {
                int textColor;

                if (!viewHolder.isBuiltIn) {
                    textColor = DrawableConfig.customActiveTextColor;
                } else {
                    textColor = DrawableConfig.presetActiveTextColor;
                }

                viewHolder.name.setTextColor(textColor);
                viewHolder.layout.setBackgroundColor(Color.argb(255, 40, 40, 40));

            } else {
                int textColor;

                if (!viewHolder.isBuiltIn) {
                    textColor = DrawableConfig.customInactiveTextColor;
                } else {
                    textColor = DrawableConfig.presetInactiveTextColor;
                }

                viewHolder.name.setTextColor(textColor);
                viewHolder.layout.setBackgroundColor(Color.argb(255, 53, 53, 53));
            }
        }
    }

    public ArrayList<Preset> getItems() {
        return itemsList;
    }

    @Override
    public int getCount() {
        // With 5 presets this reports 500000 rows, so the same presets repeat over and over as the
        // user scrolls.
        return itemsList.size() * 100000;
    }

    /**
     * Real number of presets, unlike getCount.
     */
    public int getSize() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        // The list is virtually repeated, so wrap the position like getView() does
        return itemsList.get(position % itemsList.size());
    }

    @Override
    public long getItemId(int position) {
        // Uses the raw position, so repeated copies of one preset get different ids.
        return position;
    }

    /**
     * Heights stay 0 until a row has been laid out; returns 0 when no row has been inflated yet.
     */
    public int computeMaxHeight() {
        int heightMax = 0;
        int nComponent = listView.size();
        for (int it = 0; it < nComponent; ++it) {
            View view = listView.get(it);

            int height = view.getHeight();
            if (heightMax < height) {
                heightMax = height;
            }
        }
        return heightMax;
    }

    // Data pour eviter les calcul de findViewById lors du getView()
    static class ViewHolder {
        public TextView name;
        public View layout;
        /**
         * Folded preset index, compared against the argument of updateItems.
         */
        public int position;
        public boolean isBuiltIn;
    }

    private static final String TAG = "PickerAdaptaterList";
}

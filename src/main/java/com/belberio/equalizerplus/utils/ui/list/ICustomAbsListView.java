package com.belberio.equalizerplus.utils.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

/**
 * Interface use to list all the basic methods of a custom listView
 *
 */
public interface ICustomAbsListView {

    /**
     * Load a list of item
     *
     * @param list         list of item
     * @param idLayout     item layout
     * @param displayImage indicate if image can be displayed
     */
    public void loadItems(List<IItemList> list, int idLayout, boolean displayImage);

    /**
     * Clear the list of the view
     */
    public void clear();

    /**
     * Add header view
     *
     * @param listHeader header view
     */
    public void addHeaderView(View listHeader);

    /**
     * Add header view
     *
     * @param listHeader header view
     */
    public void addHeaderView(View listHeader, Object data, boolean isSelectatble);

    /**
     * Set the layout parameter
     *
     * @param layoutParams parameters
     */
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    /**
     * Call when an item is clicked
     *
     * @param listener listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    /**
     * Set the selection
     */
    public void setSelection(int position);

    /**
     * Set the visibility
     */
    public void setVisibility(int visibility);

    /**
     * Remove header view
     *
     * @param listHeader header view
     */
    public boolean removeHeaderView(View listHeader);

    /**
     * @return item on the list
     */
    public int getCount();
}

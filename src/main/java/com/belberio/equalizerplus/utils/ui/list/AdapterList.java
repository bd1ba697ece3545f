package com.belberio.equalizerplus.utils.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are used through IItemList (see the cast in getItem(T)), so every T must implement it or
 * getView throws ClassCastException.
 */
public class AdapterList<T> extends BaseAdapter {

    public final static String TAG = "AdapterList";

    protected static final int INVALID_ID = -1;

    /**
     * Context
     */
    protected Context context;
    /**
     * Items list
     */
    protected List<T> itemsList;
    /**
     * Id of the layout for an item
     */
    protected int idLayout;
    /**
     * Indicate if image need to be displayed
     */
    protected boolean displayImage;

    /**
     * List of the view displayed ( used for the image update )
     */
    protected List<CustomAdaptaterListView> listItemView;

    // -------------------------------------------------------------------------
    // LIFECYCLE
    // -------------------------------------------------------------------------

    /**
     * Default constructor
     *
     * @param context
     * @param items        items list
     * @param idLayout     Id of the layout for an item
     * @param displayImage
     */
    public AdapterList(Context context, List<T> items, int idLayout, boolean displayImage) {
        super();

        this.context = context;
        this.displayImage = displayImage;
        this.idLayout = idLayout;

        // The caller's list is kept by reference, so later changes to it show in getCount, but the
        // caller must call notifyDataSetChanged.
        this.itemsList = items;

        listItemView = new ArrayList<>();
    }

    // -------------------------------------------------------------------------
    // METHODES
    // -------------------------------------------------------------------------

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public T getItem(int position) {

        // An out-of-range position yields null instead of throwing; getView then skips the update
        // and leaves the row's view as it was.
        if (position >= 0 && position < itemsList.size()) {
            return itemsList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Return the item ( in the internal wrapper IItemList )
     *
     * @return IItemList
     */
    protected IItemList getItem(T wrapper) {
        // Unchecked cast: a T that does not implement IItemList throws ClassCastException here,
        // while a null wrapper simply gives null.
        return (IItemList) wrapper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IItemList item = getItem(getItem(position));

        View v;

        // Try to reuse the view
        if ((convertView != null) && (convertView instanceof CustomAdaptaterListView)) {
            v = convertView;

            CustomAdaptaterListView tmpView = (CustomAdaptaterListView) v;

            if (item != null) {

                tmpView.update(item.getText1(), item.getText2(), item.getText3(),
                        item.getImage(),
                        position, displayImage);
            }

        } else {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The root of idLayout must be a CustomAdaptaterListView or this cast throws.
            // Inflating without a parent means the root's layout params are not applied.
            CustomAdaptaterListView tmpView = (CustomAdaptaterListView) inflater.inflate(idLayout, null);

            if (item != null) {
                tmpView.update(item.getText1(), item.getText2(), item.getText3(), item.getImage(), position, displayImage);
            }

            v = tmpView;

            // Only freshly inflated views are recorded, so recycled views are never added twice.
            // The list only grows for the adapter's lifetime.
            listItemView.add(tmpView);
        }

        return v;
    }

    /**
     * @return the itemsList
     */
    public List<T> getItemsList() {
        return itemsList;
    }

    /**
     * Specify if we need to display the image
     *
     * @param displayImage
     */
    public void setDisplayImage(boolean displayImage) {
        this.displayImage = displayImage;
    }

    /**
     * Used to update the image in the different view used
     */
    public void updateImages() {

        // While images are off, nothing is reloaded and the views keep whatever they last drew.
        if (displayImage) {

            for (CustomAdaptaterListView itemTempo : listItemView) {
                itemTempo.updateImage();
            }
        }
    }

}

package com.belberio.equalizerplus.utils.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Sections are grouped by the first character of getStringToIndex. The index is built once in the
 * constructor, so a changed list needs a new adapter to get a correct index.
 */
public class CustomAdaptaterList extends BaseAdapter implements SectionIndexer {

    public final static String TAG = "CustomAdaptaterList";

    /**
     * Context
     */
    private Context context;
    /**
     * Items list
     */
    private List<IItemList> itemsList;
    /**
     * Id of the layout for an item
     */
    private int idLayout;
    /**
     * Indicate if image need to be displayed
     */
    private boolean displayImage;

    /**
     * List of the view displayed ( used for the image update )
     */
    private LinkedList<CustomAdaptaterListView> listItemView;

    /**
     * Contains all the data for the indexer
     */
    private List<CustomIndexerInfos> indexList;

    /**
     * List for the section ( letter )
     */
    private String[] sections;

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
    public CustomAdaptaterList(Context context, List<IItemList> items, int idLayout, boolean displayImage) {
        super();

        this.idLayout = idLayout;
        this.context = context;
        this.itemsList = items;
        this.displayImage = displayImage;

        // Init list
        listItemView = new LinkedList<CustomAdaptaterListView>();
        indexList = new LinkedList<CustomIndexerInfos>();

        // Compute the indexer
        int lastPosition = 0;
        // items must not be null. An empty list gives no sections and an empty sections array.
        int size = items.size();
        int section = 0;

        List<String> sectionsIndex = new LinkedList<String>();

        String newChar;
        String lastChar = null;

        for (int position = 0; position < size; position++) {

            IItemList item = items.get(position);

            // Compute the char to display for the group
            if ((item != null)
                    && (item.getStringToIndex() != null)
                    && (item.getStringToIndex().length() > 0)) {

                // Only the first character counts, upper-cased with the root locale, so "abba"
                // and "Air" share section "A".
                newChar = item.getStringToIndex().substring(0, 1).toUpperCase(Locale.ROOT);

            } else {
                // A null item, or a null or empty index string, goes to the "#" section.
                newChar = "#";
            }

            // Characters that LibraryUtils.firstCharValide rejects also go to "#".
            if (!LibraryUtils.firstCharValide(newChar)) {

                newChar = "#";
            }

            // A section closes only when the character changes, so the items must be sorted by
            // index string. "Abba", "Beck", "Air" gives three sections A(0), B(1), A(2), not two.
            if (lastChar == null) {

                lastChar = newChar;

            } else if (!newChar.equalsIgnoreCase(lastChar)) {

                // Add last character to his bundle
                indexList.add(new CustomIndexerInfos(lastChar, section, lastPosition));
                sectionsIndex.add(lastChar);

                lastChar = newChar;
                // The group that starts now begins at this position.
                lastPosition = position;

                section++;
            }
        }

        // Add the last group
        if (lastChar != null) {
            indexList.add(new CustomIndexerInfos(lastChar, section, lastPosition));
            sectionsIndex.add(lastChar);
        }

        // Configure array section
        int it = 0;
        this.sections = new String[sectionsIndex.size()];

        for (String index : sectionsIndex) {

            this.sections[it] = index;
            it++;
        }
    }

    // -------------------------------------------------------------------------
    // METHODES
    // -------------------------------------------------------------------------

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check here, unlike AdapterList, so an out-of-range position throws.
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IItemList item = itemsList.get(position);

        View v;

        // Try to reuse the view
        if ((convertView != null) && (convertView instanceof CustomAdaptaterListView)) {
            v = convertView;

            CustomAdaptaterListView tmpView = (CustomAdaptaterListView) v;

            if (item != null)
                tmpView.update(item.getText1(), item.getText2(), item.getText3(),
                        item.getImage(), position, displayImage);

        } else {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            CustomAdaptaterListView tmpView = (CustomAdaptaterListView) inflater
                    .inflate(idLayout, null);

            if (item != null)
                tmpView.update(item.getText1(), item.getText2(), item.getText3(),
                        item.getImage(), position, displayImage);

            v = tmpView;

            // Only inflated views are tracked, so each view is held once, for as long as the
            // adapter lives.
            listItemView.add(tmpView);
        }

        return v;
    }

    @Override
    public int getPositionForSection(int section) {

        // An unknown section falls back to the start of the last section. With no sections the
        // result is 0.
        int position = 0;

        CustomIndexerInfos lastInfos = null;

        for (CustomIndexerInfos infos : indexList) {

            if (section == infos.section) {
                position = infos.position;
                return position;
            }

            lastInfos = infos;
        }

        if (lastInfos != null) {
            position = lastInfos.position;
        }

        return position;
    }

    @Override
    public int getSectionForPosition(int position) {

        int section = 0;
        int lastPosition = 0;

        CustomIndexerInfos lastInfos = null;

        for (CustomIndexerInfos infos : indexList) {

            // This returns the section whose range [start, next start) holds the position. With
            // starts 0, 5, 9, position 7 gives 1, and position 12 falls through to the last
            // section, 2.
            if ((position >= lastPosition) && (position < infos.position)) {

                return section;

            } else {
                section = infos.section;
                lastPosition = infos.position;

                lastInfos = infos;
            }
        }

        if (lastInfos != null) {

            section = lastInfos.section;

        } else {
            section = 0;
        }

        return section;
    }

    /**
     * Used to access the section
     */
    @Override
    public Object[] getSections() {

        // This is the internal array itself, so a caller that changes it changes the labels the
        // index shows.
        return sections;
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
        LogUtils.logInfo(TAG, "updateImages : " + listItemView.size());
        if (displayImage) {
            for (CustomAdaptaterListView itemTempo : listItemView) {
                itemTempo.updateImage();
            }
        }
    }
}

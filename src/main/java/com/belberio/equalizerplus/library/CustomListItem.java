package com.belberio.equalizerplus.library;

import android.database.Cursor;

/**
 * Item of a CustomList: a row of the music library, loaded from a MediaStore cursor.
 * Items are kept sorted on their comparable (the sort key of the row).
 */
public abstract class CustomListItem {

    /**
     * Position of the item in its list.
     */
    protected int position = 0;

    /**
     * MediaStore id of the row.
     */
    protected Long id = null;

    /**
     * Number of musics in the item, -1 when not counted.
     */
    protected int count = -1;

    /**
     * Sort key of the item.
     */
    protected String comparable = null;

    public CustomListItem() {
    }

    /**
     * Loads the item from the current row of the cursor.
     *
     * @param cursor     cursor on the row
     * @param isExternal true if the row comes from the external storage
     */
    public abstract void loadFromCursor(Cursor cursor, boolean isExternal);

    public Long getId() {
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Tells if this item is sorted strictly before the other one. An item without a sort key
     * comes first.
     *
     * @param other item to compare with
     * @return true if this comparable is lower than the other one
     */
    public boolean before(CustomListItem other) {
        if (comparable == null) {
            return other.comparable != null;
        }
        if (other.comparable == null) {
            return false;
        }
        return comparable.compareTo(other.comparable) < 0;
    }
}

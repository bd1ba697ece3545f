package app.model;

import android.database.Cursor;

/**
 * Base of the items a music source reads from its catalog: one row of a cursor, kept in a cache
 * ordered by its sort key.
 */
public abstract class MediaItem implements LibraryItem {

    /**
     * Id of the item in its source's catalog.
     */
    protected long id;

    /**
     * Id of the source holding the item.
     */
    protected int sourceId;

    /**
     * Key the caches order the items by.
     */
    protected String sortKey;

    /**
     * Count or position the cache gives the item while loading it.
     */
    protected int index;

    /**
     * Reads the item from the current row of the cursor.
     *
     * @param cursor the cursor, on the row to read
     * @param legacy true when the row comes from the external volume
     */
    public abstract void readFromCursor(Cursor cursor, boolean legacy);

    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    @Override
    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return true when this item sorts before the other one, false when either has no sort key.
     */
    public boolean precedes(MediaItem other) {
        if (sortKey == null || other.sortKey == null) {
            return false;
        }
        return sortKey.compareTo(other.sortKey) < 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LibraryItem && MediaItemEquality.areEqual(this, (LibraryItem) o);
    }

    @Override
    public int hashCode() {
        String key = getKey();
        return 31 * (31 * sourceId + getDataType()) + (key == null ? 0 : key.hashCode());
    }

    /**
     * Tells whether two items stand for the same entry of the same source.
     */
    public static final class MediaItemEquality {

        private MediaItemEquality() {
        }

        /**
         * @return true when both are null, or both come from the same source with the same data
         * type and key.
         */
        public static boolean areEqual(LibraryItem a, LibraryItem b) {
            if (a == b) {
                return true;
            }
            if (a == null || b == null) {
                return false;
            }
            if (a.getSourceId() != b.getSourceId() || a.getDataType() != b.getDataType()) {
                return false;
            }
            return a.getKey() == null ? b.getKey() == null : a.getKey().equals(b.getKey());
        }
    }
}

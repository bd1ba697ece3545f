/*
 * Wraps one artist row from a media cursor for the library lists: loadFromCursor fills id, name
 * and sort key by column index, and the getters show the name and the inherited count.
 */
package com.belberio.equalizerplus.library.data;

import android.database.Cursor;

import com.belberio.equalizerplus.library.CustomListItem;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

public class Artist extends CustomListItem implements IItemList {

    private static final String TAG = "Artist";

    private String artist;

    @Override
    public void loadFromCursor(Cursor cursor,boolean isExternal) {
        this.position = 0;
        this.id = cursor.getLong(0);
        // Columns 0 to 2 must be id, name and sort key; Unknown artist is passed to
        // LibraryUtils.formatStringItem as the fallback text.
        this.artist = LibraryUtils.formatStringItem(cursor.getString(1), "Unknown artist");
        this.comparable = cursor.getString(2);
    }

    public void display() {
        LogUtils.logInfo(TAG, "Artist : " + this.artist + " - " + this.id);
    }

    @Override
    public String getStringToIndex() {
        return this.artist;
    }

    @Override
    public String getText1() {
        return this.artist;
    }

    @Override
    public String getText2() {
        return String.valueOf(this.count);
    }

    /**
     * Artists have neither a third text line nor an image, so this getter and getImage return null
     * and callers must cope with that.
     */
    @Override
    public String getText3() {
        return null;
    }

    @Override
    public String getImage() {
        return null;
    }
}

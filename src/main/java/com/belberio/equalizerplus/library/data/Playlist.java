/*
 * Playlist item for the library lists, built either directly from values or from a two-column
 * cursor of id and name; the formatted name serves as both sort key and display text.
 */
package com.belberio.equalizerplus.library.data;

import android.database.Cursor;

import com.belberio.equalizerplus.library.CustomListItem;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

import java.util.ArrayList;

public class Playlist extends CustomListItem implements IItemList {

    private static final String TAG = "Playlist";

    private String name;

    public Playlist() {}

    public Playlist(int position, Long id, String name,ArrayList<String> listMusics) {
        super();
        this.position = position;
        this.id = id;
        this.name = LibraryUtils.formatStringItem(name,"Unknown playlist");
        // The sort key is the formatted name, so sorting uses the same text the list shows.
        this.comparable = this.name;
    }

    @Override
    public void loadFromCursor(Cursor cursor,boolean isExternal) {
        // Position is reset to 0; the columns are id, then name.
        this.position = 0;
        this.id = cursor.getLong(0);
        this.name = LibraryUtils.formatStringItem(cursor.getString(1), "Unknown playlist");
        this.comparable = this.name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String arg) {
        this.name=arg;
    }

    public void display() {
        LogUtils.logInfo(TAG, "Playlist : " + this.name + " - " + this.id);
    }

    @Override
    public String getStringToIndex() {
        return this.name;
    }

    @Override
    public String getText1() {
        return this.name;
    }

    @Override
    public String getText2() {
        // A negative count shows an empty second line while 0 still shows "0", e.g. count -1 gives
        // empty text.
        if (this.count >= 0) {
            return String.valueOf(this.count);
        } else {
            return "";
        }
    }

    @Override
    public String getText3() {
        return null;
    }

    @Override
    public String getImage() {
        return null;
    }
}

/*
 * Holds one album row from a media cursor as a list item. loadFromCursor must run first: it reads
 * id, name, artist and sort key by column position and builds an artwork URI from the album id,
 * and the IItemList getters then hand those values and the inherited count to the list UI.
 */
package com.belberio.equalizerplus.library.data;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.belberio.equalizerplus.library.CustomListItem;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

public class Album extends CustomListItem implements IItemList {

    private static final String TAG = "Album";

    private static final Uri ARTWORK_URI_EXTERNAL = Uri.parse("content://media/external/audio/albumart");
    private static final Uri ARTWORK_URI_INTERNAL = Uri.parse("content://media/internal/audio/albumart");

    private String album;
    private String artist;
    private String albumArt;

    @Override
    public void loadFromCursor(Cursor cursor,boolean isExternal) {
        this.position = 0;
        // Columns are read by index, so the query must return id, album name, artist and sort key
        // in that order.
        this.id = cursor.getLong(0);
        this.album = LibraryUtils.formatStringItem(cursor.getString(1), "Unknown album");

        Uri uri = isExternal ? ARTWORK_URI_EXTERNAL : ARTWORK_URI_INTERNAL;
        Uri sArtworkUri = Uri.parse(uri.toString());
        Uri trackUri = ContentUris.withAppendedId(sArtworkUri, this.id);
        this.albumArt = trackUri.toString();

        this.artist = cursor.getString(2);
        this.comparable = cursor.getString(3);
    }

    public void display() {
        LogUtils.logInfo(TAG, "Album : " + this.album + " - " + this.albumArt);
    }

    @Override
    public String getStringToIndex() {
       return this.album;
    }

    @Override
    public String getText1() {
        return this.album;
    }

    @Override
    public String getText2() {
        return this.artist;
    }

    @Override
    public String getText3() {
        return String.valueOf(this.count);
    }

    @Override
    public String getImage() {
        return this.albumArt;
    }
}

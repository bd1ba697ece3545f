/*
 * Holds one genre row, read at construction: column 0 is the id and column 1 the name, so the
 * cursor must already be on a row. The source id is fixed at 0.
 */
package app.library.item;

import android.database.Cursor;

import app.model.LibraryItem;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a genre category for local content.
 */
public class GenreItem implements LibraryItem {
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;

    public GenreItem(Cursor cursor) {
        id = cursor.getLong(0);
        name = cursor.getString(1);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void setSourceId(int source) {
        // Always throws. Code that assigns sources to items must skip genres.
        throw new UnsupportedOperationException("Can't set the source id of a local genre.");
    }

    @Override
    public String getKey() {
        return String.valueOf(id);
    }

    @Override
    public int getDataType() {
        return 104;
    }

    @Override
    public int getSourceId() {
        return 0;
    }

    @Override
    public String getArtUrl(int width, int height) {
        return null;
    }
}

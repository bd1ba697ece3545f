/*
 * Holds a playlist's id and name, read from a cursor row. The processed name also serves as the
 * sort key. The track count is not stored: each call asks the music source with id 0 to fetch the
 * playlist's tracks.
 */
package app.library.item;

import android.database.Cursor;

import app.model.MediaItem;
import app.library.LibraryUtils;
import app.model.App;
import app.model.CatalogItem;
import com.google.gson.annotations.SerializedName;

/**
 * Stores summary-level data for a playlist from a catalog.
 */
public class PlaylistItem extends MediaItem implements CatalogItem {

    /**
     * Friendly title for the playlist.
     */
    @SerializedName("name")
    private String name;


    public PlaylistItem() {
        super();
        sourceId = 0;
    }

    @Override
    public void readFromCursor(Cursor cursor, boolean legacy) {
        // Column 0 is the id and column 1 the name.
        id = cursor.getLong(0);
        name = LibraryUtils.sortKeyOrDefault(
                cursor.getString(1), "Unknown playlist");
        // A name that starts with a non-letter keeps its '\0' prefix here, and a missing name
        // sorts as "Unknown playlist".
        sortKey = name;
    }


    /**
     * Does not update sortKey, so sorting still uses the name read from the cursor.
     */
    public void setName(String val)  { name = val;  }
    public String getName()          { return name; }

    /**
     * Counts the playlist's tracks through the local source.
     */
    @Override
    public int getTrackCount() {
        // Runs a fetch on every call, with no caching.
        return App.getInstance().getMusicSource(0).fetchPlaylistTracks(getId(), 0).getTotal();
    }

    @Override       public int getIndex()     { return index;    }
    @Override       public int getDataType()  { return 103;    }
    @Override       public String getPlaylistName()   { return name;   }
    @Override       public String getKey() { return String.valueOf(id); }
    @Override       public String getArtUrl(int width,int height) { return null; }
}

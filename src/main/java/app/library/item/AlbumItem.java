/*
 * Reads one album row from a cursor and serves its fields through the Album interface. The fields
 * are set only in readFromCursor, so the getters return null until it has run. The track count is
 * not stored: each call asks the music source with id 0 to fetch the album's tracks.
 */
package app.library.item;

import android.database.Cursor;

import app.model.MediaItem;
import app.library.LibraryUtils;
import app.model.Album;
import app.model.App;
import com.google.gson.annotations.SerializedName;

/**
 * Stores album data from a local MediaStore instance.
 */
public class AlbumItem extends MediaItem implements Album {

   /**
    * Friendly name for the album.
    */
   @SerializedName("album")
   private String albumName;

   /**
    * Album cover art URL.
    */
   @SerializedName("albumArt")
   private String albumArtUrl;

   /**
    * Artist to whom the album belongs.
    */
   @SerializedName("artist")
   private String artistName;


   /**
    * Class constructor.
    */
   public AlbumItem() {
      super();
      sourceId = 0;
   }

   @Override
   public String getArtistName() {
      return artistName;
   }

   @Override
   public String getAlbumName() {
      return albumName;
   }

   /**
    * The width and height are ignored, so every size gets the same URL.
    */
   @Override
   public String getArtUrl(int w, int h) {
      return albumArtUrl;
   }


   @Override
   public void readFromCursor(Cursor cursor, boolean legacy) {
      // Columns are read by fixed position: 0 is the id, 1 the album name, 2 the artist, 3 the
      // sort key. The query's projection must use this order.
      id = cursor.getLong(0);
      // A name that starts with a non-letter gets a leading '\0' so it sorts first. A null or
      // empty name becomes "Unknown album".
      albumName = LibraryUtils.sortKeyOrDefault(
                  cursor.getString(1), "Unknown album");

      // The art URL is built from the id, not read from the cursor. The legacy flag picks the
      // external media path, otherwise the internal one.
      albumArtUrl = (legacy ? "content://media/external/audio/albumart/"
                            : "content://media/internal/audio/albumart/") + id;
      artistName = cursor.getString(2);
      sortKey  = cursor.getString(3);
   }

   /**
    * Counts the album's tracks through the local source.
    */
   @Override
   public int getTrackCount() {
      // Runs a fetch on every call, with no caching.
      return App.getInstance().getMusicSource(0).fetchAlbumTracks(getId(), 0).getTotal();
   }

   @Override         public String getKey() { return String.valueOf(id); }
   @Override         public int getDataType()   { return 102;       }
   @Override         public int getIndex()     { return index;             }
}

package app.library.item;

import android.database.Cursor;

import app.model.App;
import app.model.MediaItem;
import app.library.LibraryUtils;
import app.library.LocalMusicSource;
import app.model.Artist;
import com.google.gson.annotations.SerializedName;

/**
 * Stores summary-level data for an artist from a local group query.
 */
public class ArtistItem extends MediaItem implements Artist {

   /**
    * Name for the artist.
    */
   @SerializedName("artist")
   private String artistName;

   /**
    * Artist art URL.
    */
   private transient String artUrl = null;


   public ArtistItem() {
      super();
      sourceId = 0;
   }

   @Override
   public String getArtistName() {
      return artistName;
   }

   @Override
   public void readFromCursor(Cursor cursor, boolean legacy) {
      // Column order must be 0 id, 1 artist name, 2 sort key.
      id = cursor.getLong(0);
      // map unknown name to default value
      artistName  = LibraryUtils.sortKeyOrDefault(
                     cursor.getString(1), "Unknown artist");
      // The sort key is read raw, so it does not carry the '\0' prefix or the placeholder used for
      // the name.
      sortKey = cursor.getString(2);
   }

   /**
    * Lazily generates the art URL through the local source.
    * @param w Matching content request.
    * @param h Matching content request.
    * @return  String URL address.
    */
   @Override
   public String getArtUrl(int w, int h) {
      if (artUrl == null) {
         // Source 0 must be a LocalMusicSource or this cast throws ClassCastException. The URL is
         // computed once per instance and reused for every size.
         artUrl = ((LocalMusicSource)App.getInstance().getMusicSource(0)).getFirstAlbumArtUrl(id);
      }
      return artUrl;
   }

   @Override       public int getDataType()  { return 101;   }
   @Override       public String getKey() { return String.valueOf(id); }
}

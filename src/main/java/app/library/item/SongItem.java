package app.library.item;

import android.database.Cursor;

import app.model.MediaItem;
import app.library.LibraryUtils;
import app.model.Track;
import app.model.TrackFormatter;
import com.google.gson.annotations.SerializedName;

/**
 * Stores data for content from a local MediaStore instance.
 */
public class SongItem extends MediaItem implements Track {

   /**
    * Friendly title for the content.
    */
   @SerializedName("title")
   private String title;

   /**
    * Local library file- or net-path.
    */
   @SerializedName("musicUrl")
   private String musicUrl;

   /**
    * Duration of content.
    */
   @SerializedName("duration")
   private int duration;

   /**
    * Artist of the track.
    */
   @SerializedName("artistId")
   private Long artistId;

   /**
    * Artist name for this track.
    */
   @SerializedName("artist")
   private String artistName;

   @SerializedName("albumId")
   private Long albumId;

   @SerializedName("album")
   private String albumName;

   @SerializedName("albumArt")
   private String albumArtUrl;

   /**
    * Stored display name and cache object.
    */
   private transient String cachedDisplayName;


   /**
    * Class constructor.
    */
   public SongItem() {
      super();
      sourceId = 0;
   }


   @Override
   public void readFromCursor(Cursor cursor, boolean legacy) {
      // Column order must be 0 id, 1 title, 2 music url, 3 duration, 4 artist, 5 artist id, 6
      // album, 7 album id, 8 sort key.
      id = cursor.getLong(0);
      // Only the title is defaulted and may carry the '\0' prefix; the other strings are stored as
      // read.
      title = LibraryUtils.sortKeyOrDefault(
                  cursor.getString(1), "Unknown music");

      musicUrl = cursor.getString(2);
      duration = cursor.getInt(3);
      artistName = cursor.getString(4);
      artistId = cursor.getLong(5);
      albumName = cursor.getString(6);
      albumId = cursor.getLong(7);
      albumArtUrl = "content://media/external/audio/albumart/" + albumId;
      sortKey = cursor.getString(8);
   }

   @Override
   public String getDisplayName() {
      // Formatted once and cached. readFromCursor does not reset it, so rereading into the same
      // instance keeps the old name.
      if (cachedDisplayName == null) {
         cachedDisplayName = TrackFormatter.format(this);
      }
      return cachedDisplayName;
   }

   @Override
   public String getArtistName() {
      return artistName;
   }

   @Override
   public String getAlbumName() {
      return albumName;
   }

   @Override
   public String getKey() {
      return String.valueOf(id);
   }

   @Override
   public String getArtUrl(int w, int h) {
      return albumArtUrl;
   }


   /**
    * Retrieves the duration of
    * the content described by this object.
    * @return Length of the content.
    */
   @Override
   public long getDuration() {
      return duration;
   }

   public Long getAlbumId() {
      return albumId;
   }

   public String getTitle() {
      return title;
   }

   @Override
   public String getTrackTitle() {
      return title;
   }

   public Long getArtistId() {
      return artistId;
   }

   @Override public int getDataType() { return 100;  }
   public String getMusicUrl() { return musicUrl; }
}

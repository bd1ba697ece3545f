/*
 * Holds one track, filled by Gson from JSON or by bind from a nine-column cursor. bind builds both
 * art and stream URLs on routes served by MusicServer, keeps the local file path, and marks the
 * track streamable from its file extension. The duration text is formatted on first request and
 * cached.
 */
package app.music.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import app.catalog.DurationFormatter;
import app.catalog.TrackItem;
import app.music.server.util.MediaUrls;
import app.music.util.TextUtils2;

public class Track extends MediaItem implements TrackItem {
  private static final com.google.gson.Gson gson = new com.google.gson.Gson();

  @SerializedName("name")
  private String name;
  @SerializedName("dataUrl")
  private String streamUrl;
  @SerializedName("cover")
  private String coverUrl;
  @SerializedName("albumId")
  private long albumId;
  @SerializedName("artistId")
  private long artistId;
  @SerializedName("duration")
  private long duration;
  @SerializedName("albumName")
  private String albumName;
  @SerializedName("artistName")
  private String artistName;
  @SerializedName("streamable")
  private boolean streamable;

  /**
   * Cache for getDurationText; transient, so a Track built from JSON starts with null here and
   * formats on first use.
   */
  private transient String durationText;
  private transient String filePath;
  /**
   * Set only by bind; a Track built from JSON stays false.
   */
  private transient boolean local;

  public Track() {
  }

  /**
   * Required by MediaItem; a track stores no track count.
   */
  @Override
  public void setTrackCount(int count) {
    // Do nothing!
  }
  @Override
  public void bind(Cursor cursor, boolean isLocal, String baseUrl) {
    itemId = cursor.getLong(0);
    name = TextUtils2.orDefault(cursor.getString(1), "Unknown music");
    filePath = cursor.getString(2);
    // The column is read with getInt and widened to long.
    duration = cursor.getInt(3);
    artistName = cursor.getString(4);
    artistId = cursor.getLong(5);
    albumName = cursor.getString(6);
    albumId = cursor.getLong(7);
    coverUrl = MediaUrls.buildUrl(baseUrl, "/musicnetwork/v1/track/{id}/art", itemId);
    // The stream route matches the one MusicServer registers for TrackStreamHandler.
    streamUrl = MediaUrls.buildUrl(baseUrl, "/musicnetwork/v1/track/{id}/stream", itemId);
    local = isLocal;
    // Column 8 holds the sort key, after the eight data columns read above.
    sortKey = cursor.getString(8);
    final String ext = MediaUrls.getExtension(filePath);
    // Only an exact, case-sensitive "mp3" sets streamable. Any other or null extension leaves the
    // field as it was, which is false on a new instance but keeps an earlier true on a reused one.
    if (ext != null && ext.equals("mp3")) {
      streamable = true;
    }
  }

  public long getAlbumId() {
    return albumId;
  }

  public long getArtistId() {
    return artistId;
  }

  public String getStreamUrl() {
    return streamUrl;
  }

  @Override
  public String getDurationText() {
    // Computed once: a later bind that changes duration does not refresh text that is already
    // cached. The long is cast to int before formatting.
    if (durationText == null)
      durationText = DurationFormatter.format((int) duration);
    return durationText;
  }

  @Override
  public String getCoverUrl(int width, int height) {
    return coverUrl;
  }

  @Override
  public String getAlbumTitle() {
    return albumName;
  }

  public String getFilePath() {
    return filePath;
  }

  public boolean isLocal() {
    return local;
  }

  @Override
  public String getTitle() {
    return name;
  }

  @Override
  public String getArtist() {
    return artistName;
  }

  @Override
  public String toString() {
    return "id : " + itemId + "\n" +
            "name : " + name;
  }

  @Override
  public String getItemId() {
    return String.valueOf(itemId);
  }

  @Override
  public long getDuration() {
    return duration;
  }

  @Override
  public int getItemType() {
    return 500;
  }
}

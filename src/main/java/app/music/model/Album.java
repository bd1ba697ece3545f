/*
 * Holds one album, filled either by Gson from JSON or by bind from a database cursor, and exposes
 * it through the catalog album interface. bind reads four columns by fixed position and builds the
 * cover URL from the base URL and the row id, so the cursor's column order must match it.
 */
package app.music.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import app.catalog.AlbumItem;
import app.music.server.util.MediaUrls;
import app.music.util.TextUtils2;

public class Album extends MediaItem implements AlbumItem {
  @SerializedName("name")
  private String name;
  @SerializedName("artistName")
  private String artistName;
  @SerializedName("cover")
  private String coverUrl;
  @SerializedName("nbTrack")
  private int trackCount;

  /**
   * Transient, so Gson neither reads nor writes it; only bind sets it, as the inverse of isLocal.
   */
  private transient boolean remote;

  public Album() {
  }

  @Override
  public String getAlbumArtist() {
    return artistName;
  }

  @Override
  public void setTrackCount(int count) {
    this.trackCount = count;
  }

  @Override
  public void bind(Cursor cursor, boolean isLocal, String baseUrl) {
    itemId = cursor.getLong(0);
    name = TextUtils2.orDefault(cursor.getString(1), "Unknown album");
    artistName = cursor.getString(2);
    // Column 3 holds the sort key here; the artist cursor has one column fewer, so its sort key
    // sits at index 2.
    sortKey = cursor.getString(3);
    // The template matches the album art route registered in MusicServer, so this URL reaches
    // AlbumArtHandler on the server at baseUrl.
    coverUrl = MediaUrls.buildUrl(baseUrl, "/musicnetwork/v1/album/{id}/art", itemId);
    this.remote = !isLocal;
  }

  public boolean isRemote() {
    return remote;
  }

  @Override
  public String getAlbumName() {
    return name;
  }

  @Override
  public String getCoverUrl(int width, int height) {
    return coverUrl;
  }

  @Override
  public int getTrackCount() {
    return trackCount;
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
  public int getItemType() {
    return 502;
  }
}

/*
 * Holds one artist, filled by Gson from JSON or by bind from a cursor, and exposes it through the
 * catalog artist interface. bind expects the id, name and sort key in columns 0 to 2, and derives
 * the cover URL from the base URL and the row id.
 */
package app.music.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import app.catalog.ArtistItem;
import app.music.server.util.MediaUrls;
import app.music.util.TextUtils2;

public class Artist extends MediaItem implements ArtistItem {
  @SerializedName("name")
  private String name;
  @SerializedName("nbTrack")
  private int trackCount;
  @SerializedName("cover")
  private String coverUrl;

  public Artist() {
  }

  @Override
  public void setTrackCount(int count) {
    this.trackCount = count;
  }

  @Override
  public void bind(Cursor cursor, boolean isLocal, String baseUrl) {
    itemId = cursor.getLong(0);
    name = TextUtils2.orDefault(cursor.getString(1), "Unknown artist");
    // The artist cursor has no separate artist column, so its sort key is at index 2, not 3 as in
    // Album.
    sortKey = cursor.getString(2);
    // The template matches the artist art route registered in MusicServer.
    coverUrl = MediaUrls.buildUrl(baseUrl, "/musicnetwork/v1/artist/{id}/art", itemId);
  }

  @Override
  public String getCoverUrl(int width, int height) {
    return coverUrl;
  }

  @Override
  public String getArtistName() {
    return name;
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
    return 501;
  }
}

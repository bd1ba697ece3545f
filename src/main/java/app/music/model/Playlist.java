/*
 * Holds one playlist, filled by Gson from JSON or by bind from a cursor. bind reads the id and
 * name from columns 0 and 1 and builds the cover URL on the playlist art route.
 */
package app.music.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import app.catalog.CatalogItem;
import app.music.server.util.MediaUrls;
import app.music.util.TextUtils2;

public class Playlist extends MediaItem implements CatalogItem {
  @SerializedName("name")
  private String name;
  @SerializedName("cover")
  private String coverUrl;
  @SerializedName("nbTrack")
  private int trackCount;

  public Playlist() {
  }

  @Override
  public void setTrackCount(int trackCount) {
    this.trackCount = trackCount;
  }

  @Override
  public void bind(Cursor cursor, boolean isLocal, String baseUrl) {
    itemId = cursor.getLong(0);
    // The name, including the fallback text from orDefault, doubles as the sort key, so playlists
    // sort by the name they display.
    sortKey = name = TextUtils2.orDefault(cursor.getString(1), "Unknown playlist");
    // The template matches the playlist art route that MusicServer registers for
    // PlaylistArtHandler.
    coverUrl = MediaUrls.buildUrl(baseUrl, "/musicnetwork/v1/playlist/{id}/art", itemId);
  }

  @Override
  public String getCoverUrl(int width, int height) {
    return coverUrl;
  }

  @Override
  public int getNumberOfTracks() {
    return trackCount;
  }

  @Override
  public String toString() {
    return "id : " + itemId + "\n" +
            "name : " + name;
  }

  @Override
  public String getPlaylistName() {
    return name;
  }

  @Override
  public String getItemId() {
    return String.valueOf(itemId);
  }

  @Override
  public int getItemType() {
    return 503;
  }
}

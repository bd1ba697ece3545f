/*
 * Base of the cursor-backed media models: it shares the numeric id from JSON, a transient list
 * position and a transient sort key that only bind fills.
 */
package app.music.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public abstract class MediaItem {

  @SerializedName("id")
  protected long itemId;

  protected transient int position;
  protected transient String sortKey;

  public int getPosition() {
    return position;
  }

  /**
   * Equal keys count as sorted before, so this returns true for an item compared with itself. If
   * either key is null, which holds for any item Gson built because sortKey is transient, the
   * result is false.
   */
  public boolean isSortedBefore(MediaItem another) {
    if (sortKey != null && another.sortKey != null)
      return sortKey.compareTo(another.sortKey) <= 0;
    return false;
  }

  public String getId() {
    return String.valueOf(itemId);
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public abstract void setTrackCount(int count);
  public abstract void bind(Cursor cursor, boolean local, String baseUrl);
}

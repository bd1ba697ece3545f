/*
 * One page of a list response from JSON: the page's items, the total count across all pages, and
 * the offset of the page's first item.
 */
package app.music.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PagedResult<T> {
  @SerializedName("data")
  private List<T> items;

  @SerializedName("total")
  private int total;
  @SerializedName("offset")
  private int offset;

  public PagedResult() {}

  public PagedResult(List<T> items, int total, int offset) {
    this.items = items;
    this.total = total;
    this.offset = offset;
  }

  public List<T> getItems() {
    return items;
  }

  public int getOffset() {
    return offset;
  }

  public int getTotal() {
    return total;
  }

  @Override
  public String toString() {
    // This calls items.size(), so it throws NullPointerException while items is null, for example
    // on the no-argument constructor or JSON without "data".
    return "data size : " + items.size() + "\n" +
            "total : " + total + "\n" +
            "offset : " + offset;
  }
}

/*
 * Describes a device by id, name and model read from JSON, plus a transient list position that
 * Gson skips. Devices order by their id string.
 */
package app.music.model;

import com.google.gson.annotations.SerializedName;

import app.catalog.DeviceItem;

public class Device implements Comparable<Device>, DeviceItem {
  @SerializedName("id")
  private String id;
  @SerializedName("name")
  private String name;
  @SerializedName("device")
  private String model;

  private transient int position;

  public Device() {
  }

  public Device(String id, String name, String model) {
    this.id = id;
    this.name = name;
    this.model = model;
  }

  @Override
  public int getPosition() {
    return position;
  }

  @Override
  public int compareTo(Device another) {
    // another.getItemId() returns its id, so this is a plain string order of the two ids; a null
    // id on either side throws NullPointerException.
    return id.compareTo(another.getItemId());
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setPosition(int position) {
    this.position = position;
  }

  @Override
  public String getItemId() {
    return id;
  }

  @Override
  public int getItemType() {
    return 510;
  }

  @Override
  public String getCoverUrl(int width, int height) {
    return null;
  }
}
